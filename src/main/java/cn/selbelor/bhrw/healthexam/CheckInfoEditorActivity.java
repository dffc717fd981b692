package cn.selbelor.bhrw.healthexam;

import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.CheckInfoDao;
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.dao.greendao.Media;
import cn.selbelor.bhrw.dao.greendao.MediaDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.MediaFileParser;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adds or edits a check report (CheckInfo; "id" names one to edit): its name, check type, dossier,
 * exam date and a note that holds photos and voice recordings. "image_path" brings a photo just
 * taken, "type" 1 starts with picking a photo from the album, and ACTION_RECORD with recording.
 */
public class CheckInfoEditorActivity extends MeasureBaseActivity implements RecordFragment.RecordCallback,
		View.OnClickListener {
	private static final String TAG = CheckInfoEditorActivity.class.getSimpleName();
	public static final String ACTION_RECORD = "cn.selbelor.bhrw.healthexa.ACTION_RECORD";
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private CheckInfoDao dao;
	private CheckInfo checkInfo;
	private EditText nameInput;
	private Spinner typeSpinner;
	private Spinner dossierSpinner;
	private DateTimeBar dateBar;
	private ImageEditText content;
	private final List<Dossier> dossiers = new ArrayList<Dossier>();
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			photoPath = savedInstanceState.getString("photo_path");
		setContentView(R.layout.checkinfo_editor);
		setCenterTitle(R.string.checkinfo_editor);
		dao = MyApplication.getDaoSession(this).getCheckInfoDao();
		nameInput = (EditText) findViewById(R.id.check_name);
		typeSpinner = (Spinner) findViewById(R.id.check_type);
		dossierSpinner = (Spinner) findViewById(R.id.check_dossier);
		dateBar = (DateTimeBar) findViewById(R.id.check_date);
		content = (ImageEditText) findViewById(R.id.check_content);
		content.setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.check_camera).setOnClickListener(this);
		findViewById(R.id.check_album).setOnClickListener(this);
		findViewById(R.id.check_record).setOnClickListener(this);
		typeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.check_types,
				android.R.layout.simple_spinner_dropdown_item));

		String userId = new UserSession(this).getUserId();
		DossierDao dossierDao = MyApplication.getDaoSession(this).getDossierDao();
		CheckInfo.checkDossierAndInit(this, dossierDao, userId);
		dossiers.addAll(dossierDao.queryBuilder().where(DossierDao.Properties.UserId.eq(userId)).list());
		List<String> names = new ArrayList<String>();
		for (Dossier dossier : dossiers)
			names.add(dossier.getName());
		dossierSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		dateBar.setDateTime(new Date());

		long id = getIntent().getLongExtra("id", -1);
		if (id > 0) {
			checkInfo = dao.load(id);
			nameInput.setText(checkInfo.getName());
			if (checkInfo.getCheckType() != null)
				typeSpinner.setSelection(checkInfo.getCheckType());
			for (int i = 0; i < dossiers.size(); i++)
				if (dossiers.get(i).getId() == checkInfo.getDossierId())
					dossierSpinner.setSelection(i);
			dateBar.setDateTime(checkInfo.getExamDate());
			content.appendRichText(checkInfo.getContent());
		} else {
			String imagePath = getIntent().getStringExtra("image_path");
			if (imagePath != null)
				content.appendMedia(imagePath);
			if (getIntent().getIntExtra("type", 0) == 1)
				onClick(findViewById(R.id.check_album));
			if (ACTION_RECORD.equals(getIntent().getAction()))
				onClick(findViewById(R.id.check_record));
		}
		setupTitleBar(editMode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_camera:
			photoPath = newImagePath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.check_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			break;
		case R.id.check_record:
			RecordFragment recorder = RecordFragment.newInstance();
			recorder.setRecordCallback(this);
			recorder.show(getSupportFragmentManager(), "record");
			break;
		}
	}

	private static String newImagePath() {
		return AppDirectory.getImageDir() + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA) {
			content.appendMedia(photoPath);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			// The picked picture is copied next to the app's own photos, which are what syncs.
			String path = newImagePath();
			try {
				ImageUtils.copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(path));
				content.appendMedia(path);
			} catch (IOException e) {
				Log.e(TAG, "copying the picked picture", e);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", photoPath);
	}

	@Override
	public void onRecordFinished(String filePath) {
		content.appendMedia(filePath);
	}

	/** Saves the report (a name is needed), then one Media row for each new file in its note. */
	@Override
	public final void initContent() {
		String name = nameInput.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.check_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String text = content.getText().toString();
		long dossierId = dossiers.get(dossierSpinner.getSelectedItemPosition()).getId();
		Date now = new Date();
		long ret;
		if (checkInfo == null) {
			checkInfo = new CheckInfo(now.getTime(), new UserSession(this).getUserId(), name, text,
					typeSpinner.getSelectedItemPosition(), dateBar.getDateTime(), now, now, dossierId);
			ret = dao.insert(checkInfo);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "CHECK_INFO", checkInfo));
		} else {
			checkInfo.setName(name);
			checkInfo.setContent(text);
			checkInfo.setCheckType(typeSpinner.getSelectedItemPosition());
			checkInfo.setDossierId(dossierId);
			checkInfo.setExamDate(dateBar.getDateTime());
			checkInfo.setUpdateDate(now);
			ret = dao.insertOrReplace(checkInfo);
			DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "CHECK_INFO", checkInfo));
		}
		saveMedia(text);
		Toast.makeText(this, ret >= 0 ? R.string.save_operate_succeed : R.string.save_operate_fail, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void saveMedia(String text) {
		MediaDao mediaDao = MyApplication.getDaoSession(this).getMediaDao();
		long id = new Date().getTime();
		for (String fileName : MediaFileParser.parseFileNames(text)) {
			if (mediaDao.queryBuilder().where(MediaDao.Properties.FileName.eq(fileName)).count() > 0)
				continue;
			Media media = new Media();
			media.setId(id++);
			media.setUserId(checkInfo.getUserId());
			media.setFileName(fileName);
			media.setCreateDate(new Date());
			media.setUpdateDate(new Date());
			try {
				mediaDao.insert(media);
				DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "MEDIA", media));
			} catch (SQLiteConstraintException e) {
				Log.w(TAG, "media " + fileName + " already saved");
			}
		}
	}
}
