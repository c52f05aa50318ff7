/*
 * Checks whether a Wi-Fi or mobile network is connected and fetches a server response as text.
 * getServerDataString joins the base URL with the bean's action page name and creates a new
 * HttpRequestor for it. It hands the bean's parameters over through setServerRequestParam, sends a
 * GET, and reads the reply as UTF-8. Empty replies and I/O errors come back as null.
 */
package com.rentalix.touchmebaby.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentalix.common.RequestDataBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class HttpNetworkManager {

    private ConnectivityManager mConectivity = null;
    private HttpRequestor mHttpRequestor = null;
    private String mStrServerUrl = null;

    public HttpNetworkManager( ConnectivityManager conn, String strServerUrl){
        this.mConectivity = conn;
        this.mStrServerUrl = strServerUrl;
    }

    /**
     * Returns true when either Wi-Fi or mobile reports a connection; no other network types are
     * checked.
     */
    public boolean isEnableNetwork(){
        NetworkInfo wifiInfo = mConectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = mConectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 해당 망이 없는 기기에서는 NetworkInfo 가 null 이다
        boolean bWifi = wifiInfo != null && wifiInfo.isConnected();
        boolean bMobile = mobileInfo != null && mobileInfo.isConnected();

        if(bWifi == true || bMobile == true) return true;
        else return false;
    }

    public String getServerDataString(RequestDataBean requestDataBean) {

        //서버에서 데이터를 받아와 String 형으로 변환작업을 수행하는 함수
        String strReturnValue = null;
        HashMap<String, String> hmActionParam = null;
        URL urlServer = null;
        try {
            urlServer = new URL(mStrServerUrl + requestDataBean.getActionPageName());
        } catch (MalformedURLException e) {
        }

        // setServerRequestParam adds its parameters to this requestor, so it has to run after this
        // line.
        mHttpRequestor = new HttpRequestor(urlServer);

        hmActionParam = requestDataBean.getRequestParam();

        setServerRequestParam(hmActionParam);

        InputStream is = null;
        try {
            is = mHttpRequestor.sendGet();
            String s = convertStreamToString(is);


            // An empty reply, including the "" returned for a null stream, is reported as null,
            // the same as an I/O failure.
            if (s.compareTo("") == 0)
                strReturnValue = null;
            else
                strReturnValue = s;

        } catch (IOException e) {
            strReturnValue = null;
        }
        // convertStreamToString has already closed the stream in its finally block. If this second
        // close throws, null is returned even though data was read.
        if (is != null)
            try {
                is.close();
            } catch (IOException e) {
                return null;
            }

        return strReturnValue;
    }

    public String convertStreamToString(InputStream is)
            throws IOException {
        //
        // Reads the InputStream in 1024-char blocks through a BufferedReader
        // and collects them in a StringWriter, which is returned as String.
        //
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                reader.close();
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            // A null stream yields an empty string instead of an exception.
            return "";
        }
    }

    //서버의 요청인자를 정의해주는 함수
    private void setServerRequestParam(HashMap<String, String> hmActionParam) {
        StringBuffer sbParamSet = new StringBuffer();

        String strFormat = null;
        String strParam = null;
        String strValue = null;
        int iIndex = 0;

        Set<String> setKeyValue = hmActionParam.keySet();
        // Parameters reach the requestor in HashMap iteration order, which is unspecified; an
        // empty map adds no parameters.
        for (String key : setKeyValue) {
            strParam = key;
            strValue = hmActionParam.get(strParam);

            strFormat = (iIndex == 0) ? strParam + "=" + strValue : "&" + strParam + "=" + strValue;

            mHttpRequestor.addParameter(strParam, strValue);
            sbParamSet.append(strFormat);

            iIndex++;
        }


    }
}
