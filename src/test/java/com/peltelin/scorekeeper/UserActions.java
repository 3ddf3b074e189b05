package com.peltelin.scorekeeper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on screen, done the way the framework does it.
 */
public final class UserActions {
    private UserActions() {}

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the value into the preference's dialog and presses OK. */
    public static void enter(EditTextPreference pref, String value) {
        pref.getEditText().setText(value);
        pref.onClick(null, DialogInterface.BUTTON_POSITIVE);
        pref.onDismiss(null);
    }

    /** Presses a button of the newest dialog. */
    public static void press(int which) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Types into the text field of the newest dialog and presses OK. */
    public static void answer(String value) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity that the given one asked for last, and lets it settle. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        shadowOf(from).getNextStartedActivityForResult();
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** Lays the list out on a large screen, so that every row is there. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The texts of one view, looked up by id, in each row of the list. */
    public static List<String> column(RecyclerView list, int id) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    public static View row(RecyclerView list, int index) {
        return layout(list).getChildAt(index);
    }

    /** The row whose view with the given id shows the text. */
    public static View row(RecyclerView list, int id, String text) {
        return row(list, column(list, id).indexOf(text));
    }

    /** Installs a camera app, and the media store that registers what it writes. */
    public static void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /**
     * Picks the camera in the editor's image preference and turns the screen while the camera is
     * open; then answers the camera and the crop.
     */
    public static void takePhoto(ActivityController<? extends Activity> editor, int cropResult) throws IOException {
        PreferenceFragment prefs = (PreferenceFragment) editor.get().getFragmentManager().findFragmentById(R.id.fragment);
        Preference image = prefs.findPreference("image");
        image.getOnPreferenceChangeListener().onPreferenceChange(image, "camera");
        ShadowActivity.IntentForResult camera = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/circle_team.png"), Paths.get(photo.getPath()),
                StandardCopyOption.REPLACE_EXISTING);
        editor.recreate();
        shadowOf(editor.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        shadowOf(editor.get()).receiveResult(crop.intent, cropResult, new Intent());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
