package com.rentalix.touchmebaby;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.common.HAPopupWindow;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.HistoryTopListItem;
import com.rentalix.touchmebaby.util.Util;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener {

    private class ListItemEditPopup extends HAPopupWindow implements View.OnClickListener {
        public ListItemEditPopup(View anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            // Inflating with a null parent means the popup root's layout parameters are not
            // applied by the inflater.
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.list_delete_popup, null);

            ImageButton deleteButton = (ImageButton) root.findViewById(R.id.list_item_del_btn);
            ImageButton editButton = (ImageButton) root.findViewById(R.id.list_item_edit_btn);

            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            setContentView(root);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.list_item_edit_btn) {
                // 수정 기능 인식
                switch (lastItem) {
                    case "feeding": {
                        // 수유 리스트 수정 클릭 시
                        FeedEditPopupDialog feedingPopupDialog = new FeedEditPopupDialog(HistoryActivity.this);
                        // The editor is filled from the row whose position the last long click
                        // recorded, so that position must still index mCurrentOrders when the
                        // button is tapped.
                        feedingPopupDialog.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        // The activity is notified when the editor closes, so it can respond to
                        // the dim layer and any changed data.
                        feedingPopupDialog.setOnDismissListener(HistoryActivity.this);
                        feedingPopupDialog.show(0, 0, 0, 0);
                        // The dim layer is bound to the fade-in animation before it becomes
                        // visible, so it fades in behind the editor instead of appearing at once.
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "defecation": {
                        // 배변 리스트 수정 클릭 시
                        DefecationEditPopupWindow defecatingPopupWindow = new DefecationEditPopupWindow(HistoryActivity.this);
                        defecatingPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        defecatingPopupWindow.setOnDismissListener(HistoryActivity.this);
                        defecatingPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "sleeping": {
                        // 수면 리스트 수정 클릭 시
                        SleepEditPopupWindow sleepingPopupWindow = new SleepEditPopupWindow(HistoryActivity.this);
                        sleepingPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        sleepingPopupWindow.setOnDismissListener(HistoryActivity.this);
                        sleepingPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "growth": {
                        // 성장 리스트 수정 클릭 시
                        GrowthEditPopupWindow growthPopupWindow = new GrowthEditPopupWindow(HistoryActivity.this);
                        growthPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        growthPopupWindow.setOnDismissListener(HistoryActivity.this);
                        growthPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "emotion": {
                        // 감정 리스트 수정 클릭 시
                        EmotionEditPopupWindow emotionPopupWindow = new EmotionEditPopupWindow(HistoryActivity.this);
                        emotionPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        emotionPopupWindow.setOnDismissListener(HistoryActivity.this);
                        emotionPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                }

                // This action popup closes after the editor has been shown, and it also closes
                // when no case matched.
                dismiss();
            } else if (view.getId() == R.id.list_item_del_btn) {
                // The anchor view this popup was opened on is passed to the delete routine.
                HistoryActivity.this.deleteCategoryItem(anchor);
                dismiss();
            }
        }
    }

    // history list Item adapter
    class HistoryItemAdapter extends ArrayAdapter<HistoryListItem> {
        /**
         * This is the same list handed to the ArrayAdapter, so getView reads the adapter's own
         * backing data.
         */
        private ArrayList<HistoryListItem> items;
        int resourceID = 0;

        public HistoryItemAdapter(Context context, int textViewResourceId, ArrayList<HistoryListItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewWrapper wrapper = null;

            // A new row is inflated only when there is no recycled view. Recycled views carry
            // their holder in the tag, so the tag must always be a ViewWrapper.
            if (convertView == null) {
                view = getLayoutInflater().inflate(resourceID, parent, false);
                wrapper = new ViewWrapper(view);
                view.setTag(wrapper);
            } else {
                view = convertView;
                wrapper = (ViewWrapper) convertView.getTag();
            }

            HistoryListItem item = items.get(position);
            if (item != null) {
                // The date string must contain ", " with at least one part after it, because
                // date[1] is read below for the time. For "A, B", date[0] is "A" and date[1] is "
                // B", which is trimmed before use. A string without the separator throws when
                // date[1] is read.
                String[] date = item.getDate().split(", ");

                ///TODO :: wrapper 적용 필요
                LinearLayout basic_date_layout = (LinearLayout) view.findViewById(R.id.basic_date_text_linear_layout);

                LinearLayout top_date = (LinearLayout) view.findViewById(R.id.basic_date_text_top_linear_layout);
                TextView tv_top_date = (TextView) view.findViewById(R.id.log_tv_top_date);
                top_date.setVisibility(View.VISIBLE);
                String origin_date = date[0].trim();
                tv_top_date.setText(origin_date);

                // m_Top_orders is read at the same position as items, so it must run parallel to
                // the adapter list and be at least as long. The date header shows only when
                // getBool() is exactly "true". A null value hides it.
                if(TextUtils.equals(m_Top_orders.get(position).getBool(),"true"))
                {
                    top_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    top_date.setVisibility(View.GONE);
                }

                TextView tv_pk_time = (TextView) view.findViewById(R.id.log_time);
                TextView tv_day = (TextView) view.findViewById(R.id.log_tv_date);
                tv_day.setVisibility(View.GONE);
                TextView tv_time = (TextView) view.findViewById(R.id.log_tv_time);
                TextView tv_event = (TextView) view.findViewById(R.id.log_tv_event);
                TextView tv_content = (TextView) view.findViewById(R.id.log_tv_content);
                ImageView item_type_view = (ImageView) view.findViewById(R.id.list_item_img_view);
                TextView tv_sleep_start_date = (TextView) view.findViewById(R.id.log_tv_sleep_start_date);
                TextView tv_sleep_start_time = (TextView) view.findViewById(R.id.log_tv_sleep_start_time);
                TextView tv_sleep_end_date = (TextView) view.findViewById(R.id.log_tv_sleep_end_date);
                TextView tv_sleep_end_time = (TextView) view.findViewById(R.id.log_tv_sleep_end_time);
                TextView tv_memo = (TextView) view.findViewById(R.id.tv_memo);

                LinearLayout sleep_multi_layout = (LinearLayout) view.findViewById(R.id.sleep_multi_date_text_linear_layout);

                // Rows are recycled, so every optional view is reset to its default state here.
                // Each branch below then turns on only what it needs, which keeps settings from a
                // previous item out of this row.
                basic_date_layout.setVisibility(View.VISIBLE);
                sleep_multi_layout.setVisibility(View.GONE);
                item_type_view.setVisibility(View.GONE);
                tv_memo.setVisibility(View.GONE);

                if (item.getEventType() == "defecation") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "emotion") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "growth") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "sleeping") {
                    Calendar start_cal = Calendar.getInstance();
                    start_cal.setTimeInMillis(item.getTime());

                    // The sleep end is derived from the start time and the item's content, and the
                    // result is expected in the same "<day>, <time>" form as the item date.
                    String end_sleep_cal = Util.getSleepEndDate(context, start_cal, item.getContent());

                    // Sleep spans more than one day when the end string does not contain the start
                    // day. In that case start and end go into the two-part layout. Otherwise one
                    // line shows "start ~ end".
                    if (end_sleep_cal.contains(date[0]) == false) {
                        String[] end_date = end_sleep_cal.split(", ");
                        // 다중 날짜
                        tv_sleep_start_time.setText(date[1].trim());
                        tv_sleep_end_time.setText(end_date[1].trim());

                        basic_date_layout.setVisibility(View.GONE);
                        sleep_multi_layout.setVisibility(View.VISIBLE);
                    } else {
                        String[] end_date = end_sleep_cal.split(", ");
                        // 다중 날짜가 아님 같음
                        tv_time.setText(date[1].trim() + " ~ " + end_date[1].trim());

                        basic_date_layout.setVisibility(View.VISIBLE);
                        sleep_multi_layout.setVisibility(View.GONE);
                    }
                } else if (item.getEventType() == "feeding_mlik") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_1);
                    item_type_view.setVisibility(View.VISIBLE);

                    // The memo line appears only when the type or the memo has text. The type
                    // comes first, and the memo follows in parentheses on a new line. With type
                    // "A" and memo "B" it reads "A\n(B)". When the type is empty, the memo is
                    // shown alone without parentheses.
                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                        if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                } else if (item.getEventType() == "feeding_bf") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_2);
                    item_type_view.setVisibility(View.VISIBLE);

                    // Same memo rule as the branch above, with a different icon.
                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                        if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                } else if (item.getEventType() == "feeding_weaning") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_3);
                    item_type_view.setVisibility(View.VISIBLE);

                    // Same memo rule as the branches above, with a different icon.
                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                    if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                }

                // The raw millisecond time is kept as text in this row view.
                tv_pk_time.setText(item.getTime() + "");
                tv_event.setText(item.getEvent());

                tv_content.setText(item.getContent());
                // A text view must be selected for marquee scrolling to run, in case its layout
                // asks for it.
                tv_content.setSelected(true);
            }

            return view;
        }
    }

    /**
     * 이력 목록 뷰 홀더 객체
     */
    class ViewWrapper {
        /**
         * Each child view is looked up on first request and then cached, so repeated calls avoid
         * another findViewById.
         */
        private View mBaseView = null;
        private TextView mtv_memo;
        // ListView에서 사용되는 모든 리소스들 LinearLayout 만
        private LinearLayout mBasicDateLayout = null;
        private LinearLayout mSleepMultiDateLayout = null;
        // 월령/날짜/몇번째/시간 데이터 TextView 만
        private TextView mlog_tv_cnt = null;
        private TextView mDateTimeTextView = null;
        private TextView mSleepStartTimeTextView = null;
        private TextView mSleepEndDateTextView = null;
        private TextView mSleepEndTimeTextView = null;
        private TextView mtv_time_term = null;

        // 아이템 타입이미지/내용 만

        private ImageView mItemTypeImgView = null;
        private TextView mValueTextView = null;
        private TextView mPKTimeTextView = null;

        public ViewWrapper(View base) {
            mBaseView = base;
        }

        public LinearLayout getBasicDateLayout() {
            if (mBasicDateLayout == null) {
                mBasicDateLayout =
                        (LinearLayout) mBaseView.findViewById(R.id.basic_date_text_linear_layout);
            }
            return mBasicDateLayout;
        }

        public LinearLayout getSleepMultiDateLayout() {
            if (mSleepMultiDateLayout == null) {
                mSleepMultiDateLayout =
                        (LinearLayout) mBaseView.findViewById(R.id.sleep_multi_date_text_linear_layout);
            }
            return mSleepMultiDateLayout;
        }

        public TextView getDateTimeTextView() {
            if (mDateTimeTextView == null) {
                mDateTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_time);
            }

            // The view is marked selected on every call so marquee text keeps scrolling after the
            // row is rebound.
            mDateTimeTextView.setSelected(true);
            return mDateTimeTextView;
        }

        public TextView getTimeTermTextView() {
            if (mtv_time_term == null) {
                mtv_time_term = (TextView) mBaseView.findViewById(R.id.tv_time_term);
            }

            mtv_time_term.setSelected(true);
            return mtv_time_term;
        }

        public TextView getTvMemoTextView() {
            if (mtv_memo == null) {
                mtv_memo = (TextView) mBaseView.findViewById(R.id.tv_memo);
            }

            mtv_memo.setSelected(true);
            return mtv_memo;
        }

        public TextView getCntTextView() {
            if (mlog_tv_cnt == null) {
                mlog_tv_cnt = (TextView) mBaseView.findViewById(R.id.log_tv_cnt);
            }

            mlog_tv_cnt.setSelected(true);
            return mlog_tv_cnt;
        }

        public TextView getSleepStartTimeTextView() {
            if (mSleepStartTimeTextView == null) {
                mSleepStartTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_start_time);
            }

            mSleepStartTimeTextView.setSelected(true);
            return mSleepStartTimeTextView;
        }

        public TextView getSleepEndDateTextView() {
            if (mSleepEndDateTextView == null) {
                mSleepEndDateTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_end_date);
            }

            mSleepEndDateTextView.setSelected(true);
            return mSleepEndDateTextView;
        }

        public TextView getSleepEndTimeTextView() {
            if (mSleepEndTimeTextView == null) {
                mSleepEndTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_end_time);
            }

            mSleepEndTimeTextView.setSelected(true);
            return mSleepEndTimeTextView;
        }

        /**
         * Unlike the text getters, the image view is not marked selected.
         */
        public ImageView getItemTypeImgView() {
            if (mItemTypeImgView == null) {
                mItemTypeImgView = (ImageView) mBaseView.findViewById(R.id.list_item_img_view);
            }

            return mItemTypeImgView;
        }

        public TextView getValueTextView() {
            if (mValueTextView == null) {
                mValueTextView = (TextView) mBaseView.findViewById(R.id.log_tv_content);
            }

            mValueTextView.setSelected(true);
            return mValueTextView;
        }

        public TextView getPKTimeTextView() {
            if (mPKTimeTextView == null) {
                mPKTimeTextView = (TextView) mBaseView.findViewById(R.id.log_time);
            }

            mPKTimeTextView.setSelected(true);
            return mPKTimeTextView;
        }
    }

    Context context = this;
    /**
     * Row position of the last long click, used to pick the item to edit. It starts at 0.
     */
    int miListItemLongClickPosition = 0;

    // 페이드 인 애니메이션
    Animation mFadeInAni;

    // 팝업용 회색으로 변경될 바탕
    FrameLayout mPopupDimLayout;

    /**
     * Items shown in the current list. It stays null until the list is filled, and the edit popup
     * reads from it.
     */
    ArrayList<HistoryListItem> mCurrentOrders = null;

    /**
     * Header flags per row, indexed in step with the history list.
     */
    ArrayList<HistoryTopListItem> m_Top_orders = new ArrayList<HistoryTopListItem>();

    // 마지막 선택 리스트
    String lastItem = "";
}
