/*
 * Turns the app's database folder and its BabyTouch photo folder into one timestamped zip under
 * the external files folder, lists the saved backups, and shares, deletes or restores them. A
 * backup runs doBackup on a worker thread, which nests db.zip and diary.zip inside the outer
 * archive and records its path through BackupDBHelper; setBackupListView then reloads the history
 * that BackupListAdapter draws. A restore starts from a list row or from a zip picked in the
 * system chooser, which is first copied to a temp file. It then runs unzipBackup, unzipDbFiles and
 * unzipDiaryFiles in that order on the main thread. The steps report their state by posting a
 * ProcessControl value to mProgressHandler, which owns the progress dialog and the alerts.
 */
package com.rentalix.touchmebaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.rentalix.touchmebaby.database.BackupDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BackupListItem;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {

	private final String TAG = BackupActivity.class.getSimpleName();
	/**
	 * Request code for the member join screen; a RESULT_OK under it switches the login panels to
	 * the logged-in state in onActivityResult.
	 */
	private final int RC_MEMBER_JOIN = 10;
	/**
	 * doDownload reads its userDataUrl entry without a null check, so this must be set before
	 * doDownload runs.
	 */
	private JSONObject mRestoreData = null;
	/**
	 * Backup history rows from BackupDBHelper; setBackupListView swaps in a freshly read list, and
	 * the adapter reads this field on every call, so it sees the new one.
	 */
	private ArrayList<BackupListItem> mBackupListItem = null;
	private Context mCtx;
	/**
	 * File name that doUpload and doDownload use for a single backup zip in the external files
	 * folder, unlike the timestamped archives that doBackup writes.
	 */
	private final String mBackupZipFileName = "babybackup.zip";
	/**
	 * Name fragments passed to ZipUtil.zip only when the database folder is archived; the photo
	 * folder and the outer archive are zipped without them.
	 */
	String[] exFiles = new String[]{"-journal","_analytics_","google_app_measurement_local","crash_reports","backup_log"};;

	/**
	 * Bound to the main looper, so worker threads such as the one running doBackup can post here
	 * while the dialogs are still touched on the UI thread. Each message must carry a
	 * ProcessControl as obj, or the cast below throws.
	 */
	Handler mProgressHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {

			L.d(TAG, "HANDLE_MSG:" + msg.obj.toString());

			ProcessControl cmd = (ProcessControl) msg.obj;

			switch (cmd) {

				case 백업기록조회:
					showProgress("이전 백업 기록을 조회하고 있습니다.");
					break;

				case 업로드중:
					showProgress("파일 전송중 입니다.");
					break;

				case 복원준비중:
					showProgress("복원 파일 상태를 확인중입니다.");
					break;
				case 복원중:
					showProgress("복원중 입니다..");
					break;

				// OK sends the task back, closes this screen and the others in its affinity, then
				// ends the process, so the app is reopened on the replaced files as the alert text
				// asks.
				case 복원완료:
					showAlert("데이터 복원을 완료하였습니다.\n앱 재시작이 필요합니다.\n\n확인을 누르시면 앱을 종료합니다.", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								((Activity) mCtx).moveTaskToBack(true);
								((Activity) mCtx).finish();
								ActivityCompat.finishAffinity((Activity) mCtx);
								System.runFinalization();
								System.exit(0);
							} catch (Exception e) {
							}
						}
					});
					break;

				case 복원파일없음:
					showAlert("복원 파일이 존재하지 않습니다.");
					break;

				case 업로드실패:
					showAlert("백업파일 전송중 에러가 발생 하였습니다.");
					break;

				case 업로드완료:
					showAlert("백업이 완료 되었습니다.");
					break;
				// 취소 hides the dialog and also shows a toast; 숨기기 below only hides it.
				case 취소:
					hideProgress();
					new HAToast(mCtx).makeShow(mCtx,"취소되었습니다.",Toast.LENGTH_SHORT);
					break;
				case 숨기기:
					hideProgress();
					break;
				case 압축완료:
					hideProgress();
					new HAToast(mCtx).makeShow(mCtx,"백업이 완료 되었습니다.", Toast.LENGTH_SHORT);
					break;

				case 백업준비중:
					showProgress("백업 준비중...");
					break;

				case 로그인중:
					showProgress("로그인 중입니다.");
					break;
				case 로그인실패:
					showAlert("로그인 실패. 아이디 또는 패스워드가 일치하지 않습니다.");
					break;
				case 이메일없음:
					showAlert("이메일 주소를 입력해 주세요.");
					break;
				case 암호없음:
					showAlert("패스워드를 입력해 주세요.");
					break;
				case 이메일체크:
					showAlert("이메일 주소를 확인해 주세요.");
					break;
				case 서버오류:
					showAlert("서버 연결이 원활하지 않습니다. 네트워크 상태를 확인 하신 후 다시 시도해 주세요.");
					break;
			}
		}
	};

	/**
	 * States posted to mProgressHandler; the handler's switch decides whether each one shows a
	 * progress dialog, an alert or a toast, or hides the dialog.
	 */
	enum ProcessControl {
		숨기기,
		백업준비중, 업로드완료, 업로드실패, 업로드중,
		복원파일없음, 복원중, 복원완료, 로그인중, 로그인실패, 서버오류, 이메일없음, 이메일체크, 암호없음,
		백업기록조회, 압축완료, 취소, 복원준비중
	}

	/**
	 * One progress dialog at a time; showProgress replaces it, and hideProgress dismisses it but
	 * keeps the instance.
	 */
	private ProgressDialog mProgress = null;

	/**
	 * Chooser request codes, so that onActivityResult can tell the restore pick apart from the
	 * share of a backup.
	 */
	int REQ_RESTORE_FILE_CODE = 59;
	int REQ_BACKUP_FILE_CODE = 89;

	private ListView lvBackup;
	private BackupListAdapter mBackupListAdapter;
	private TextView tvGuide;


	/**
	 * Sets up the custom action bar, loads the backup history, wires the buttons and binds the
	 * adapter; setBackupListView then reloads the history and picks between the list and the guide
	 * text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.backup);

		mCtx = this;

		ActionBar bar = this.getSupportActionBar();
		// DISPLAY_SHOW_CUSTOM on its own hides the default title, leaving only the toolbar layout
		// that is set next.
		bar.setDisplayOptions(bar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.toolbar);
		((TextView) bar.getCustomView().findViewById(R.id.tbTitle)).setText(this.getResources().getString(R.string.scr_title_backup));
		((TextView) bar.getCustomView().findViewById(R.id.tbBabyName)).setText(("Backup"));
		new AnalyticsUtil(this).setScreen();

		tvGuide = (TextView) findViewById(R.id.tv_backup_guide);
		lvBackup = (ListView) findViewById(R.id.lv_backup_list);

		BackupDBHelper mdbHelper = new BackupDBHelper(this);

		mBackupListItem = mdbHelper.getBackupHistory();

		setButtons();

		mBackupListAdapter = new BackupListAdapter();

		lvBackup.setAdapter(mBackupListAdapter);

		setBackupListView();
	}

	private void setBackupListView() {
		// The body is posted to the UI thread, so this can be called from doBackup's worker
		// thread. It replaces mBackupListItem with a freshly read list, notifies the adapter, and
		// shows the guide text instead of the list when the history is empty.
		new Thread(() -> runOnUiThread(()->{
			mBackupListItem.clear();
			BackupDBHelper mdbHelper = new BackupDBHelper(this);
			mBackupListItem = mdbHelper.getBackupHistory();
			mBackupListAdapter.notifyDataSetChanged();

			if (mBackupListItem.size() < 1) {
				lvBackup.setVisibility(View.GONE);
				tvGuide.setVisibility(View.VISIBLE);
			} else {
				lvBackup.setVisibility(View.VISIBLE);
				tvGuide.setVisibility(View.GONE);
			}
		})).start();
	}

	/**
	 * Asks for confirmation, then deletes the history row with this id and reloads the list;
	 * cancel only closes the dialog.
	 */
	private void deleteBackUpItem(final Integer id) {

		new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("백업을 삭제 하시겠습니까?")
				.setPositiveButton(android.R.string.ok, (di, i) -> {
					BackupDBHelper mBackupDB = new BackupDBHelper(this);
					mBackupDB.delBackupItem(id);
					setBackupListView();
					new AnalyticsUtil(this.mCtx).setEvent("백업복구","백업삭제");
					new HAToast(this.mCtx).makeShow(this.mCtx,"삭제 되었습니다.",Toast.LENGTH_SHORT);
				})
				.setNegativeButton(android.R.string.cancel, (di, i) -> {
					di.dismiss();

				}).show();
	}

	private void setButtons() {
		findViewById(R.id.btn_backup_more).setOnClickListener(v -> {
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.babyapp.example/blog/archives/3656")));
		});

		// doBackup zips folders and writes files, so it is started on its own thread; it reports
		// back through mProgressHandler.
		findViewById(R.id.btnReengsBackup).setOnClickListener(v -> {
			new Thread() {
				@Override
				public void run() {
					doBackup();
				}
			}.start();
		});

		// The publishing screen needs a login. Without one this shows a toast and opens the
		// sign-in screen; otherwise it opens FriendsActivity with the PDFPUB_MAIN extra and closes
		// this screen.
		findViewById(R.id.btnPdfpub).setOnClickListener(v -> {


			UserAuth auth = new UserAuth(mCtx);
			if(!auth.isLogin()){
				new HAToast(this.mCtx).makeShow(this.mCtx,getString(R.string.need_login_msg), Toast.LENGTH_SHORT);
				Intent i = new Intent(mCtx, SignInActivity.class);
				startActivity(i);
				return;
			}

			Intent i = new Intent(this, FriendsActivity.class);
			i.putExtra("URL", "PDFPUB_MAIN");
			startActivity(i);
			finish();
		});

		findViewById(R.id.down_navi_home_btn).setOnClickListener(v -> {
			finish();
		});

		findViewById(R.id.btnPickRestore).setOnClickListener(v -> {
			doRestorePick();
		});

		findViewById(R.id.btnJoinReengs).setOnClickListener(v -> {
		});

	}

	/**
	 * Handles three request codes: a join result switches the login panels, a share result shows a
	 * completion alert on RESULT_OK or else hides the progress dialog, and a picked restore file
	 * is copied into the app folder and handed to doRestore.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == RC_MEMBER_JOIN && resultCode == RESULT_OK) {
			showReengsLoggedState();
		}

		// Any result other than RESULT_OK, including backing out of the chooser, leaves the
		// progress dialog from shareFile to be closed here.
		if (requestCode == REQ_BACKUP_FILE_CODE) {
			if (resultCode == RESULT_OK) {
				showAlert("보내기가 완료 되었습니다.");
			} else {
				hideProgress();
			}
		}

		if (requestCode == REQ_RESTORE_FILE_CODE && resultCode == RESULT_OK) {
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원준비중));
			// Created on the UI thread, so the copy below also runs there. It is posted after the
			// progress message, so the dialog is queued before the copy blocks the thread.
			final Handler handler = new Handler();
			handler.postDelayed(() -> {

				Uri uri = data.getData();
				// The name carries the current epoch milliseconds, so each pick gets its own
				// restoretmp_ file.
				File outFile = new File(BackupActivity.this.getExternalFilesDir(null), "restoretmp_" + new Date().getTime() +".zip");

				try (InputStream in = BackupActivity.this.getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(outFile)) {

					byte[] buff = new byte[1024];
					int read = 0;

					// read returns -1 at the end of the stream, which ends the loop; each pass
					// writes only the bytes read, at most 1024.
					while ((read = in.read(buff)) > 0) {
						out.write(buff, 0, read);
					}

					out.close();
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					outFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
					outFile.delete();
				}

				// A failed copy removes the partial file, which unzipBackup then reports as
				// 복원파일없음.
				doRestore(0, outFile.getAbsolutePath());
			}, 500);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts the login progress, then checks the trimmed inputs. An email shorter than 5
	 * characters, such as "a@b" at 3, posts 이메일없음, and a password shorter than 2 posts 암호없음;
	 * either alert also hides the progress dialog.
	 */
	private void reengsLogin() {

		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.로그인중));

		EditText etEmail = (EditText) this.findViewById(R.id.etEmail);
		EditText etPass = (EditText) this.findViewById(R.id.etPass);

		String emailId = etEmail.getText().toString().trim();
		String emailPass = etPass.getText().toString().trim();

// Validate
		if (emailId.length() < 5) {
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.이메일없음));
			return;
		}

		if (emailPass.length() < 2) {
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.암호없음));
			return;
		}

	}

	private void checkReengsLoggedIn() {

	}

	// hide the soft keyboard
	private void loginSuccess() {

		EditText etEmail = (EditText) this.findViewById(R.id.etEmail);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
	}

	/**
	 * The two panels are exclusive; showReengsLogoutState below is the reverse toggle.
	 */
	private void showReengsLoggedState() {
		findViewById(R.id.reengsLogoutState).setVisibility(View.GONE);
		findViewById(R.id.reengsLoggedState).setVisibility(View.VISIBLE);
	}

	private void showReengsLogoutState() {
		findViewById(R.id.reengsLogoutState).setVisibility(View.VISIBLE);
		findViewById(R.id.reengsLoggedState).setVisibility(View.GONE);
	}

	private void checkLastBackupExists() {
	}


	/**
	 * Builds one backup. The database folder goes into db.zip and the BabyTouch folder into
	 * diary.zip inside a babybackup work folder, and that folder is then zipped into the outer
	 * archive. Success records the archive path, posts 압축완료 and reloads the list; failure posts
	 * 업로드실패.
	 */
	final void doBackup() {

		// getDatabasePath returns a file inside the databases folder; cutting at the last slash
		// leaves the folder, so ".../databases/name" becomes ".../databases".
		String dbPath = getDatabasePath("name").getAbsolutePath();
		dbPath = dbPath.substring(0,dbPath.lastIndexOf("/"));
		new AnalyticsUtil(this.mCtx).setEvent("백업복구","백업하기");


		//db 파일 압축
		File foutPath = new File(getExternalFilesDir(null)+"/"+"babybackup/");
		if(!foutPath.exists()){
			foutPath.mkdirs();
		}

		File db_file = new File(dbPath);
		File db_out = new File(foutPath,"db.zip");
		boolean zipFailed = false;
		try {
			// Each zip step logs its failure and carries on to the cleanup; a failed step then
			// drops the archive and saves no backup record.
			ZipUtil.zip(db_file,db_out,exFiles);
		} catch (Exception e) {
			e.printStackTrace();
			zipFailed = true;
		}

		//사진들 압축
		File diary_file = new File(getExternalFilesDir(null),"BabyTouch");
		File diary_out = new File(foutPath,"diary.zip");

		try {
			ZipUtil.zip(diary_file,diary_out);
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or empty diary folder writes no diary.zip, which the restore accepts.
			zipFailed = zipFailed || diary_out.exists();
		}


		//합본..
		String zipTitle = "babyBackup_"+new Date().getTime()+".zip";
		File zip_out = new File(getExternalFilesDir(null),zipTitle);
		try {
			ZipUtil.zip(foutPath,zip_out);
		} catch (Exception e) {
			e.printStackTrace();
			zipFailed = true;
		}

		//cleanUP
		db_out.delete();
		diary_out.delete();
		foutPath.delete();

		if (zipFailed) {
			zip_out.delete();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.업로드실패));
			return;
		}

		Log.d(TAG,"백업 파일 생성 완료.");
		BackupDBHelper mDbHelper =  new BackupDBHelper(this);
		mDbHelper.setBackup(zip_out.getAbsolutePath());

		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.압축완료));
		setBackupListView();
	}

	private void doUpload() {

		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.업로드중));

		File babyDataZipFile = new File(getExternalFilesDir(null), mBackupZipFileName);
	}

	/**
	 * Explains that a shared file is restored through the restore-from-file button, then shares
	 * the file on OK. Cancel posts 취소, which hides any progress dialog and shows a toast.
	 */
	private void doShareFile(Integer id, final String path) {

		new AlertDialog.Builder(mCtx)
				.setTitle("알림")
				.setMessage("보내기로 공유된 파일은  '파일로 복구하기' 버튼을 통해 복구할 수 있습니다.\n(백업은 같은 OS (Android,iOS) 에서만 호환 됩니다.\n확인을 눌러주세요.")
				.setPositiveButton(android.R.string.ok, (di, i) -> {
					shareFile(path);
				})
				.setNegativeButton(android.R.string.cancel, (di, i) -> {
					di.dismiss();
					mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.취소));
				}).show();
	}

	/**
	 * Sends the archive through the system share chooser as application/zip. The progress dialog
	 * from 업로드중 stays until onActivityResult sees REQ_BACKUP_FILE_CODE; a failure to build the
	 * intent is only logged.
	 */
	private void shareFile(String fileName) {

		new AnalyticsUtil(this.mCtx).setEvent("백업복구","백업보내기");

		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.업로드중));

		File uploadFile = new File(fileName);

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			Uri auri = Build.VERSION.SDK_INT >= 24
					? FileProvider.getUriForFile(this, "com.rentalix.touchmebaby.provider", uploadFile)
					: Uri.fromFile(uploadFile);

			intent.putExtra(Intent.EXTRA_STREAM, auri);
			intent.setType("application/zip");
			startActivityForResult(Intent.createChooser(intent, "전송할 앱을 선택해주세요."), REQ_BACKUP_FILE_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops any existing dialog and builds a new one, so a new message replaces the dialog rather
	 * than updating it; the message is set after show.
	 */
	private void showProgress(String msg) {

		if (mProgress != null) {
			if (this.mProgress.isShowing()) {
				this.mProgress.dismiss();
			}

			this.mProgress = null;
		}

		if (this.mProgress == null) {
			this.mProgress = new ProgressDialog(mCtx);
			this.mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		if (!this.mProgress.isShowing()) {
			this.mProgress.show();
		}

		this.mProgress.setMessage(msg);
	}

	/**
	 * The progress dialog is closed first, so the alert is not left showing under a spinner.
	 */
	private void showAlert(String msg) {
		hideProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Notice").setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Same as above, with a listener for OK; the restore-complete alert uses it to end the
	 * process.
	 */
	private void showAlert(String msg, DialogInterface.OnClickListener callback) {
		hideProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Notice").setMessage(msg).setPositiveButton(android.R.string.ok, callback).show();
	}

	private void hideProgress() {
		if (this.mProgress != null) {
			if (this.mProgress.isShowing()) {
				this.mProgress.dismiss();
			}
		}
	}

	/**
	 * Draws one row per history entry, reusing recycled rows through ViewHolder; the row's buttons
	 * delete, share or restore that entry.
	 */
	private class BackupListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;

			if (null == convertView) {
				rowView = getLayoutInflater().inflate(R.layout.backup_item_list, null);
				ViewHolder holder = new ViewHolder();
				holder.tvDateTime = (TextView) rowView.findViewById(R.id.tv_datetime);
				holder.btnDelete = (Button) rowView.findViewById(R.id.btnDelete);
				holder.btnShare = (Button) rowView.findViewById(R.id.btnShare);
				holder.btnRestore = (Button) rowView.findViewById(R.id.btnRestore);

				rowView.setTag(holder);
			}

			// Listeners and the id are set again on every bind, because a recycled row can now
			// show a different entry.
			final BackupListItem i = mBackupListAdapter.getItem(position);

			final ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.id = i.getId();

			// 12-hour clock with an AM/PM marker, in the default locale.
			String format_time1 = "yyyy-MM-dd a hh:mm:ss";
			SimpleDateFormat format1 = new SimpleDateFormat(format_time1);
			String lnew = format1.format(i.getDatetime());

			holder.tvDateTime.setText(lnew);

			holder.btnDelete.setOnClickListener(v ->
					deleteBackUpItem(holder.id));

			holder.btnShare.setOnClickListener(v -> {
				doShareFile(holder.id, i.getPath());
			});

			holder.btnRestore.setOnClickListener(v -> {
				doRestore(holder.id, i.getPath());

			});

			return rowView;
		}

		@Override
		public int getCount() {
			return mBackupListItem.size();
		}

		@Override
		public BackupListItem getItem(int position) {
			return mBackupListItem.get(position);
		}

		/**
		 * Returns the position, not the database id; the id the row buttons use lives in
		 * ViewHolder.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Row views cached per inflated row; id is overwritten on each bind with the current entry's
	 * database id.
	 */
	private class ViewHolder {
		TextView tvDateTime;
		Button btnDelete;
		Button btnShare;
		Button btnRestore;
		int id;
	}

	/**
	 * On OK the progress dialog is posted, and the unzip runs 500 ms later on the main looper,
	 * after that message is queued; cancel only closes the dialog.
	 */
	private void doRestore(int id, final String path) {

		new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("복원할 경우 백업 이후의 데이터는 모두 초기화 됩니다.\n\n지금 복원 할까요?")
				.setPositiveButton(android.R.string.ok, (di, i) -> {
					mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원중));

					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							unzipBackup(path);
						}
					}, 500);
				})
				.setNegativeButton(android.R.string.cancel, (di, i) -> {
					di.dismiss();

				}).show();
	}

	/**
	 * Asks any app that serves zip content to pick a file; the result comes back under
	 * REQ_RESTORE_FILE_CODE.
	 */
	private void doRestorePick() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("application/zip");
		startActivityForResult(Intent.createChooser(intent, "백업 위치와 파일을 선택해주세요."), REQ_RESTORE_FILE_CODE);
	}

	/**
	 * First restore stage: each entry of the outer archive is written to the external files folder
	 * under its last path segment, so "babybackup/db.zip" lands as db.zip, where unzipDbFiles
	 * looks for it. A missing file or any exception here ends in the 복원파일없음 alert.
	 */
	final void unzipBackup(String restoreFileName) {

		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원중));
		File babyDataZipFile = new File(restoreFileName);

		if (!babyDataZipFile.exists()) {
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원파일없음));
			return;
		}

		// Try-with-resources closes both streams even when an entry fails.
		try (FileInputStream fis = new FileInputStream(babyDataZipFile);
				ZipInputStream zipIn = new ZipInputStream(fis)) {
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) {
				String path = entry.getName();
				path = path.substring(path.lastIndexOf("/")+1);
				File outFile = new File(getExternalFilesDir(null), path);
				Log.d(TAG, "unzip file : " + outFile.getAbsolutePath());
				ZipUtil.unzipEntry(zipIn, outFile);
			}
			// Runs only after every outer entry has been written, since it reads db.zip from the
			// folder filled above.
			unzipDbFiles();

			new AnalyticsUtil(this.mCtx).setEvent("백업복구","복구하기");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원파일없음));
		} catch (IOException e) {
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원파일없음));
		} catch (Exception e) {
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원파일없음));
		}
	}

	/**
	 * Second stage: writes each db.zip entry under its base name into the databases folder, found
	 * the same way as in doBackup, then deletes db.zip and goes on to the diary stage. Without
	 * db.zip the restore stops with 복원파일없음.
	 */
	private void unzipDbFiles(){
		File dbFile = new File(getExternalFilesDir(null),"db.zip");

		if(!dbFile.exists()){
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원파일없음));
			return;
		}

		String dbPath = getDatabasePath("name").getAbsolutePath();
		dbPath = dbPath.substring(0,dbPath.lastIndexOf("/"));

		try {
			FileInputStream fis = new FileInputStream(dbFile);
			ZipInputStream zipIn = new ZipInputStream(fis);
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) {
				String path = entry.getName();
				path = path.substring(path.lastIndexOf("/")+1);
				File outFile = new File(dbPath,path);
				Log.d(TAG,"unzip file : "+outFile.getAbsolutePath());
				ZipUtil.unzipEntry(zipIn,outFile);
			}
			zipIn.close();
			fis.close();
			// db.zip is deleted only after all of its entries are written, so an extract that
			// throws leaves it in place.
			dbFile.delete();
			unzipDiaryFiles();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last stage: rebuilds the photo files under the external files folder from diary.zip, deletes
	 * it and posts 복원완료; a missing diary.zip also ends with 복원완료.
	 */
	private void unzipDiaryFiles(){

		File diaryFile = new File(getExternalFilesDir(null),"diary.zip");

		if(!diaryFile.exists()){
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원완료));
			return;
		}

		try {
			FileInputStream fis = new FileInputStream(diaryFile);
			ZipInputStream zipIn = new ZipInputStream(fis);
			ZipEntry entry = null;
			File baseDir = getExternalFilesDir(null);
			// The trailing separator keeps a sibling folder that shares the prefix, such as files2
			// next to files, from passing the startsWith test below.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			while ((entry = zipIn.getNextEntry()) != null) {
				String path = entry.getName();
				// Keeps the entry name from its "/BabyTouch/" segment onward, so
				// "a/b/BabyTouch/3/p.jpg" becomes "/BabyTouch/3/p.jpg" and is rebuilt under the
				// external files folder. A name without that segment is skipped.
				int segment = path.indexOf("/BabyTouch/");
				if (segment < 0) {
					continue;
				}
				path = path.substring(segment);
				File outFile = new File(baseDir,path);

				// 앱 폴더 밖을 가리키는 항목은 건너뜀
				if (!outFile.getCanonicalPath().startsWith(basePath)) {
					continue;
				}

				// Entries keep their subfolders here, unlike the earlier stages, so the parent
				// folders are created before writing.
				File outDir = outFile.getParentFile();
				if(!outDir.exists()){
					outDir.mkdirs();
				}

				Log.d(TAG,"unzip file : "+outFile.getAbsolutePath());
				ZipUtil.unzipEntry(zipIn,outFile);
			}
			zipIn.close();
			fis.close();
			diaryFile.delete();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원완료));
		} catch (FileNotFoundException e) {
			// The databases are already replaced, so the restart is still required.
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원완료));
		} catch (IOException e) {
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원완료));
		} catch (Exception e) {
			e.printStackTrace();
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.복원완료));
		}
	}

	/**
	 * Queues a system download of userDataUrl into babybackup.zip in the external files folder;
	 * the download runs outside this screen, and nothing here waits for it.
	 */
	private void doDownload() {

		String downloadUrl = mRestoreData.optString("userDataUrl");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setDescription("restoring backup file.");
		request.setTitle("BabyTouch");


		// Media scanning and notification visibility need API 11, so both are set only from there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		request.setDestinationUri(Uri.fromFile(new File(getExternalFilesDir(null), mBackupZipFileName)));

		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		manager.enqueue(request);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Permissions are checked again each time the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkPermissionsForApp();
	}

	/**
	 * Requests one of camera, audio or alarm, first explaining in a non-cancelable dialog when the
	 * system says a rationale is due. Any other permission name matches no branch and is not
	 * requested; the request code chosen here is what onRequestPermissionsResult switches on.
	 */
	private void requestPermissionAgainDialog(String description, final String perm_name) {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm_name)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.perm_request_title));
			builder.setMessage(description);

			builder.setPositiveButton(com.rentalix.touchmebaby.R.string.ok, (dialog, which) -> {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (perm_name.equals(Manifest.permission.CAMERA)) {
							requestPermissions(new String[]{perm_name}, REQUEST_PERMISSION_CAMERA);
						} else if (perm_name.equals(Manifest.permission.RECORD_AUDIO)) {
							requestPermissions(new String[]{perm_name}, REQUEST_PERMISSION_VOICE_RECORD);
						} else if (perm_name.equals(Manifest.permission.SET_ALARM)) {
							requestPermissions(new String[]{perm_name}, REQUEST_PERMISSION_ALARM);
						}
					}


				}
			});
			builder.setNegativeButton(android.R.string.no, (dialog, which) -> new HAToast(mCtx).makeShow(mCtx,getString(R.string.canceled), Toast.LENGTH_SHORT));
			builder.setCancelable(false);
			builder.show();
		} else {
			if (perm_name.equals(Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(this, new String[]{perm_name}, REQUEST_PERMISSION_CAMERA);
			} else if (perm_name.equals(Manifest.permission.RECORD_AUDIO)) {
				ActivityCompat.requestPermissions(this, new String[]{perm_name}, REQUEST_PERMISSION_VOICE_RECORD);
			} else if (perm_name.equals(Manifest.permission.SET_ALARM)) {
				ActivityCompat.requestPermissions(this, new String[]{perm_name}, REQUEST_PERMISSION_ALARM);
			}
		}
	}

	//안드로이드 6.0 이상 버전 권한 처리를 위함. 22 이하에서는 의미 없는 소스임.
	private boolean mStoragePermissionRequested = false;

	/**
	 * Checks run only from Android 6.0, where permissions are granted at run time; each denied
	 * permission among camera, audio and alarm goes through requestPermissionAgainDialog.
	 */
	private void checkPermissionsForApp() {
		// Runs on every onResume, so a permission that is still denied is asked for again each
		// time the screen returns; storage is asked for at most once per screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int permissionResult = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					permissionResult = checkSelfPermission(Manifest.permission.CAMERA);
					if (permissionResult == PackageManager.PERMISSION_DENIED) {
						requestPermissionAgainDialog(getString(R.string.perm_request_photo), Manifest.permission.CAMERA);
					}

					permissionResult = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
					if (permissionResult == PackageManager.PERMISSION_DENIED) {
						requestPermissionAgainDialog(getString(R.string.perm_request_record), Manifest.permission.RECORD_AUDIO);
					}

					permissionResult = checkSelfPermission(Manifest.permission.SET_ALARM);
					if (permissionResult == PackageManager.PERMISSION_DENIED) {
						requestPermissionAgainDialog(getString(R.string.perm_request_alarm), Manifest.permission.SET_ALARM);
					}

					// Storage is requested as a pair, and only while neither write nor read is
					// granted.
					permissionResult = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (!mStoragePermissionRequested && permissionResult != PackageManager.PERMISSION_GRANTED
							&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						mStoragePermissionRequested = true;
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_EXTERNAL_STORAGE);
					}

				}

			}


		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case (REQUEST_PERMISSION_CAMERA): {
				if (grantResults.length > 0) {
					int cameraResult = grantResults[0];
				}
				break;
			}
			case (REQUEST_PERMISSION_VOICE_RECORD): {
				if (grantResults.length > 0) {
					int cameraResult = grantResults[0];
				}
				break;
			}
			case (REQUEST_PERMISSION_ALARM): {
				if (grantResults.length > 0) {
					int cameraResult = grantResults[0];
				}
				break;
			}
			case (REQUEST_PERMISSION_EXTERNAL_STORAGE): {
				if (grantResults.length > 0) {
					int cameraResult = grantResults[0];
				}
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Distinct request codes for the permission requests, so each result can be matched to its
	 * permission.
	 */
	private final int REQUEST_PERMISSION_CAMERA = 0x106;
	private final int REQUEST_PERMISSION_VOICE_RECORD = 0x105;
	private final int REQUEST_PERMISSION_ALARM = 0x104;
	private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 0x107;
}
