package cn.selbelor.bhrw.healthexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.ServerTest;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.Dossier;

@RunWith(RobolectricTestRunner.class)
public class DossierTest extends ServerTest.LoggedIn {
    /** The tables of the sync messages handed to DataSyncService since the last call, in order. */
    private String syncs() throws Exception {
        StringBuilder tables = new StringBuilder();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (DataSyncService.ACTION_UPLOAD_UPDATE.equals(intent.getAction())) {
                JSONObject message = new JSONObject(intent.getStringExtra(DataSyncService.KEY_DATA));
                tables.append(message.getString("operate")).append(' ').append(message.getString("table_name")).append(';');
            }
        return tables.toString();
    }

    private static void nameInDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_input)).setText(name);
        dialog.findViewById(R.id.confirm_deletebutton_id).performClick();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowName(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.dossier_name)).getText().toString();
    }

    @Test
    public void dossiersAreAddedRenamedGivenAPhotoReportAndDeletedWithTheirReports() throws Exception {
        DossierManageActivity manage = Robolectric.buildActivity(DossierManageActivity.class).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.dossierlistid);
        manage.findViewById(R.id.btn_title_right).performClick();
        nameInDialog("肾内科");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("肾内科 (0)", rowName(list, 0));
        row(list, 0).findViewById(R.id.dossier_rename).performClick();
        nameInDialog("肾内科复查");
        assertEquals("肾内科复查 (0)", rowName(list, 0));
        Dossier dossier = session.getDossierDao().loadAll().get(0);
        assertEquals("肾内科复查", dossier.getName());
        assertEquals("add DOSSIER;alter DOSSIER;", syncs());

        // A photo just taken becomes a report of the chosen dossier.
        String photo = AppDirectory.getImageDir() + "report1.png";
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(photo));
        CheckInfoEditorActivity editor = Robolectric.buildActivity(CheckInfoEditorActivity.class,
                new Intent(app, CheckInfoEditorActivity.class).putExtra("image_path", photo)).setup().get();
        syncs();
        Spinner dossiers = (Spinner) editor.findViewById(R.id.check_dossier);
        assertEquals("肾内科复查", dossiers.getSelectedItem());
        ((Spinner) editor.findViewById(R.id.check_type)).setSelection(3);
        editor.findViewById(R.id.btn_title_right).performClick();
        assertEquals(editor.getString(R.string.check_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.check_name)).setText("肾功能复查");
        editor.findViewById(R.id.btn_title_right).performClick();
        assertTrue(editor.isFinishing());
        CheckInfo report = session.getCheckInfoDao().loadAll().get(0);
        assertEquals((long) dossier.getId(), report.getDossierId());
        assertEquals(Integer.valueOf(3), report.getCheckType());
        assertTrue(report.getContent(), report.getContent().contains("<<<report1.png>>>"));
        assertEquals("report1.png", session.getMediaDao().loadAll().get(0).getFileName());
        assertEquals("add CHECK_INFO;add MEDIA;", syncs());

        // The dossier page counts it, and the dossier's tree shows it.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DossierFragment page = new DossierFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView pageList = (ListView) page.getView().findViewById(R.id.dossier_fragment_list);
        assertEquals("肾内科复查 (1)", pageList.getAdapter().getItem(0));
        pageList.performItemClick(row(pageList, 0), 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        HealthTreeActivity tree = Robolectric.buildActivity(HealthTreeActivity.class, open).setup().get();
        ExpandableListView reports = (ExpandableListView) tree.findViewById(R.id.healthtree_listview);
        assertEquals(1, reports.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("肾功能 肾功能复查", ((TextView) reports.getExpandableListAdapter().getChildView(0, 0, true, null, reports))
                .getText().toString().substring(13));
        assertEquals("肾内科复查", ((TextView) tree.findViewById(R.id.btn_title_center)).getText().toString());

        // Deleting the last dossier takes its reports and leaves the list empty.
        manage = Robolectric.buildActivity(DossierManageActivity.class).setup().get();
        list = (ListView) manage.findViewById(R.id.dossierlistid);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.dossier_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_deletebutton_id).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, session.getCheckInfoDao().count());
        assertNull(session.getDossierDao().load(dossier.getId()));
        assertTrue(syncs().endsWith("delete DOSSIER;"));
    }

    @Test
    public void voiceNoteIsRecordedWithPausesIntoAReport() throws Exception {
        CheckInfoEditorActivity editor = Robolectric.buildActivity(CheckInfoEditorActivity.class,
                new Intent(app, CheckInfoEditorActivity.class).setAction(CheckInfoEditorActivity.ACTION_RECORD)).setup().get();
        RecordFragment recorder = (RecordFragment) editor.getSupportFragmentManager().findFragmentByTag("record");
        TextView pause = (TextView) recorder.getView().findViewById(R.id.recording_button_pause);
        TextView clock = (TextView) recorder.getView().findViewById(R.id.recording_time_text);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertEquals("00:03", clock.getText().toString());
        pause.performClick();
        assertEquals(editor.getString(R.string.goon), pause.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("00:03", clock.getText().toString());
        pause.performClick();
        assertEquals(editor.getString(R.string.resume), pause.getText().toString());
        recorder.getView().findViewById(R.id.recording_button_stop).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("record"));

        ((EditText) editor.findViewById(R.id.check_name)).setText("问诊录音");
        editor.findViewById(R.id.btn_title_right).performClick();
        String note = session.getCheckInfoDao().loadAll().get(0).getContent();
        assertTrue(note, note.matches("<<<\\d{14}\\.aac>>>\\s*"));
        assertTrue(note.contains(session.getMediaDao().loadAll().get(0).getFileName()));
    }
}
