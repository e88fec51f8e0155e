/*
 * Robolectric tests for the greeting-message screens: the quote picker, the message library with
 * its picker, and the message editor. setUp copies the bundled quote files onto the device storage
 * and writes a two-language map. The tests then drive the screens and check spinner rows, list
 * counts, results, and the user's own messages file. Spinners are switched to device-like
 * selection, so each setSelection is followed by an idle. Library flows feed each started
 * activity's result back by hand, so one screen's output reaches the next.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valviria.brandmobilexpress.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/** Message picker, message library, editor and sending. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Context context;

    /**
     * The property is set before any activity is built, so every spinner in these tests behaves
     * the same way. tearDown clears it so later test classes get the default.
     */
    @Before
    public void setUp() throws Exception {
        // Spinners report a selection on their next layout, as on a device, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        context = RuntimeEnvironment.getApplication();
        Activity anyScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain set-up Activity is passed as both arguments; no screen under test exists yet.
        CommonUtils.setCommonVariables(anyScreen, anyScreen);
        CommonUtils.createMId(context);
        // The shipped quote files, copied under the names SplashScreen gives them.
        JSONArray files = new JSONObject(read(context.getAssets().open("Quotes/quotes.json"))).getJSONArray("Quotes");
        for (int i = 0; i < files.length(); i++) {
            String name = files.getJSONObject(i).getString("FileName");
            // A failed copy stops the test at setup rather than surfacing later as a puzzling
            // count.
            assertTrue(CommonUtils.copyFilefromAsset(context.getAssets(), name.substring(0, name.lastIndexOf("@") + 1) + ".xml",
                    CommonUtils.SDCardBasePath + "/Quotes/" + name, "Quotes"));
        }
        // Two languages for the picker's language spinner, which is why the tests expect a count
        // of 2.
        CommonUtils.writeFileToSDCard("{\"Language\":{\"en\":\"English\",\"hi\":\"Hindi\"}}",
                CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String read(InputStream in) {
        // The "\A" delimiter makes the whole stream one token. An empty stream makes next() throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row through its own view, as the user's tap reaches it. */
    private static void tapRow(AbsListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // performClick returns false when the row view has no click listener of its own. In that
        // case the list's item click is fired instead, so either way of wiring the tap is
        // exercised.
        if (!row.performClick())
            list.performItemClick(row, position, position);
        idle();
    }

    private static String rowText(Spinner spinner, int position, int textViewId) {
        // Builds the spinner's row view for a position and returns the text of one of its
        // TextViews.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner).findViewById(textViewId)).getText().toString();
    }

    @Test
    public void pickerListsQuotesOfLanguageAndCategoryAndReturnsTappedOne() {
        // As DesignDetailsActivity starts it (request 115).
        Intent intent = new Intent(context, MessageSelectionActivity.class);
        // The last part of the path, "2", is the category code the picker preselects.
        intent.putExtra("clipartFolderCodePath", "Greetings/Birthday/2");
        MessageSelectionActivity activity = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();

        Spinner languages = activity.findViewById(R.id.spinnerLanguageList);
        assertEquals(2, languages.getCount());
        // The order of languages in the spinner is not assumed; Hindi's position is looked up.
        int hindi = rowText(languages, 0, R.id.textViewLanguage).equals("Hindi") ? 0 : 1;
        assertEquals("Hindi", rowText(languages, hindi, R.id.textViewLanguage));
        // With real spinner selection the listener fires on the next layout, which the idle lets
        // happen.
        languages.setSelection(hindi);
        idle();
        // My Messages, the two Hindi files and All; the code "2" of the path selects Salgirah.
        Spinner categories = activity.findViewById(R.id.spinnerCatagoryList);
        assertEquals(4, categories.getCount());
        // Position 2 is chosen from the path's code even after the language changed.
        assertEquals(2, categories.getSelectedItemPosition());
        assertEquals("Salgirah", rowText(categories, 2, R.id.textViewQuote));

        ListView list = activity.findViewById(R.id.listViewMessageListItem);
        assertEquals(2, list.getAdapter().getCount());
        // Taps the second quote. The picker must return it with RESULT_OK and the flag "selection"
        // set.
        tapRow(list, 1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("selection", false));
        // The expected text is the second Hindi quote exactly as the quote file holds it.
        assertEquals("\u0906\u092a\u0915\u093e \u0938\u093e\u0925 \u0939\u092e\u0947\u0936\u093e \u092f\u0942\u0901 \u0939\u0940 \u092c\u0928\u093e \u0930\u0939\u0947\u0964",
                shadow.getResultIntent().getStringExtra("Quotes"));
    }

    @Test
    public void pickerOffersOwnMessagesFirstAndLongPressDeletesOne() throws Exception {
        String path = CommonUtils.SDCardBasePath + "/MyMessages.json";
        // With own messages present, the picker opens on category 0, My Messages, even though the
        // path asks for code 2.
        CommonUtils.writeFileToSDCard("{\"MyMessages\":[{\"Message\":\"First\"},{\"Message\":\"Second\"}]}", path);
        Intent intent = new Intent(context, MessageSelectionActivity.class);
        intent.putExtra("clipartFolderCodePath", "Greetings/Birthday/2");
        MessageSelectionActivity activity = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerCatagoryList)).getSelectedItemPosition());
        ListView list = activity.findViewById(R.id.listViewMessageListItem);
        assertEquals(2, list.getAdapter().getCount());

        // A long press on the first message, then the delete button in the dialog it opens.
        list.getAdapter().getView(0, null, list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumDelete).performClick();
        idle();
        // The file is rewritten without the first message, and the list shrinks to one row.
        assertEquals("Second", new JSONObject(CommonUtils.readFile(path)).getJSONArray("MyMessages").getJSONObject(0).getString("Message"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void pickerWithoutQuotesFolderOffersOwnMessages() {
        // The Quotes folder is emptied and then removed, so the picker has no quote files at all.
        for (File f : new File(CommonUtils.SDCardBasePath + "/Quotes").listFiles())
            f.delete();
        new File(CommonUtils.SDCardBasePath + "/Quotes").delete();
        CommonUtils.writeFileToSDCard("{\"MyMessages\":[{\"Message\":\"First\"}]}", CommonUtils.SDCardBasePath + "/MyMessages.json");
        Intent intent = new Intent(context, MessageSelectionActivity.class);
        intent.putExtra("clipartFolderCodePath", "Greetings/Birthday/2");
        MessageSelectionActivity activity = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();
        // Without quote files, the one saved message is still offered.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listViewMessageListItem)).getAdapter().getCount());
    }

    @Test
    public void pickerKeepsUsersCategoryAfterLanguageWithoutLastOne() {
        // An English category that Hindi lacks.
        assertTrue(CommonUtils.copyFilefromAsset(context.getAssets(), "Quotes@en-1@.xml",
                CommonUtils.SDCardBasePath + "/Quotes/Quotes@en-3@Diwali.xml", "Quotes"));
        CommonUtils.writeFileToSDCard("{\"MyMessages\":[{\"Message\":\"First\"}]}", CommonUtils.SDCardBasePath + "/MyMessages.json");
        Intent intent = new Intent(context, MessageSelectionActivity.class);
        intent.putExtra("clipartFolderCodePath", "Greetings/Birthday/2");
        MessageSelectionActivity activity = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();
        Spinner languages = activity.findViewById(R.id.spinnerLanguageList);
        Spinner categories = activity.findViewById(R.id.spinnerCatagoryList);
        int hindi = rowText(languages, 0, R.id.textViewLanguage).equals("Hindi") ? 0 : 1;
        // The extra English category appears at position 3.
        assertEquals("Diwali", rowText(categories, 3, R.id.textViewQuote));
        // Choose Diwali, then switch to Hindi, which has no such category, then choose position 1.
        // The later choice must stick, and the list must show that category's two Hindi quotes.
        categories.setSelection(3);
        idle();
        languages.setSelection(hindi);
        idle();
        categories.setSelection(1);
        idle();
        assertEquals(1, categories.getSelectedItemPosition());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewMessageListItem)).getAdapter().getCount());
    }

    @Test
    public void libraryAndPickersSkipAFileWithoutCategoryParts() {
        // A file whose name has no "@" parts sits among the quote files.
        CommonUtils.writeFileToSDCard("notes", CommonUtils.SDCardBasePath + "/Quotes/notes.txt");
        SelectMessagesActivity library = openLibrary();
        ListView entries = library.findViewById(R.id.listViewSelectMessages);
        // Still My Messages plus the four bundled files, so the extra file is not listed and the
        // library still works.
        assertEquals(5, entries.getAdapter().getCount());
        assertEquals("Wishing you a very happy birthday!", pickInLibrary(library, entryNamed(entries, "Birthday")));

        Intent intent = new Intent(context, MessageSelectionActivity.class);
        intent.putExtra("clipartFolderCodePath", "Greetings/Birthday/2");
        MessageSelectionActivity picker = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();
        // The picker still offers only the two languages.
        assertEquals(2, ((Spinner) picker.findViewById(R.id.spinnerLanguageList)).getCount());
    }

    /** The message library as the home screen starts it. */
    private SelectMessagesActivity openLibrary() {
        SelectMessagesActivity library = Robolectric.buildActivity(SelectMessagesActivity.class,
                new Intent(context, SelectMessagesActivity.class)).setup().get();
        idle();
        return library;
    }

    /** The position of the library entry that shows this category name, or -1. */
    private static int entryNamed(ListView entries, String name) {
        // If several entries show the same name, the last one wins.
        int found = -1;
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (((TextView) entries.getAdapter().getView(i, null, entries).findViewById(R.id.textViewCategoryName)).getText().toString().equals(name))
                found = i;
        return found;
    }

    /** Opens an entry of the library in MsgSelectionActivity and taps its first row there. */
    private String pickInLibrary(SelectMessagesActivity library, int entry) {
        // Tapping an entry starts MsgSelectionActivity with request 148.
        tapRow((ListView) library.findViewById(R.id.listViewSelectMessages), entry);
        ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(148, started.requestCode);
        MsgSelectionActivity picker = Robolectric.buildActivity(MsgSelectionActivity.class, started.intent).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.gridViewMessageListItem);
        tapRow(grid, 0);
        // Tapping a quote in the grid finishes the picker.
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the library by hand, as the system would deliver
        // it.
        shadowOf(library).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent().getStringExtra("Quotes");
    }

    private SelectMessagesEditActivity startEditor(SelectMessagesActivity library) {
        // The library responds to a picked quote by starting the editor with request 149. This
        // helper must therefore run right after pickInLibrary.
        ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(149, started.requestCode);
        SelectMessagesEditActivity editor = Robolectric.buildActivity(SelectMessagesEditActivity.class, started.intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void messageSavedInEditorIsOfferedUnderMyMessages() {
        SelectMessagesActivity library = openLibrary();
        ListView entries = library.findViewById(R.id.listViewSelectMessages);
        // My Messages and the four shipped files.
        assertEquals(5, entries.getAdapter().getCount());
        assertEquals("Wishing you a very happy birthday!", pickInLibrary(library, entryNamed(entries, "Birthday")));

        SelectMessagesEditActivity editor = startEditor(library);
        EditText text = editor.findViewById(R.id.editTextMultiLineSelectMessagesEdit);
        // The editor opens holding the quote just picked.
        assertEquals("Wishing you a very happy birthday!", text.getText().toString());
        text.setText("Happy birthday, Asha!");
        // Bar slot 2 saves the edited text into the user's own messages.
        AppStart.clickBarButton(editor, 2);

        // Entry 0 is My Messages, and its first row is now the saved text.
        assertEquals("Happy birthday, Asha!", pickInLibrary(library, 0));
    }

    @Test
    public void editorSendsBySmsAndByShare() {
        Intent intent = new Intent(context, SelectMessagesEditActivity.class);
        // The ampersand checks how each sending path treats special characters.
        intent.putExtra("selected_event_message", "Tea & cake at five");
        SelectMessagesEditActivity editor = Robolectric.buildActivity(SelectMessagesEditActivity.class, intent).setup().get();
        idle();
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.sms", "org.example.sms.Compose"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("sms");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.sms", "org.example.sms.Compose"), filter);

        // Bar slot 4 asks for a number in a dialog and sends from there.
        AppStart.clickBarButton(editor, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextAddNumberDialogWhatsApp)).setText("+91 98765 43210");
        dialog.findViewById(R.id.buttonSendDialogWhatsApp).performClick();
        Intent sms = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The number is passed through as typed, except that the leading plus sign is dropped from
        // the sms URI.
        assertEquals("sms:91 98765 43210", sms.getDataString());
        // The SMS body has "&" replaced by "and", while the share below keeps the text unchanged.
        assertEquals("Tea and cake at five", sms.getStringExtra("sms_body"));

        // Bar slot 5 shares through a chooser that wraps an ACTION_SEND intent.
        AppStart.clickBarButton(editor, 5);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Tea & cake at five", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
