package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.MediaScanner;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.PlayerDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.enter;
import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {

    private ActivityController<PlayerListActivity> listScreen;

    @Before
    public void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        listScreen = Robolectric.buildActivity(PlayerListActivity.class).setup();
    }

    private PlayerDao dao() {
        return ((Scorekeeper) RuntimeEnvironment.getApplication()).getDaoSession().getPlayerDao();
    }

    private ActivityController<PlayerActivity> addPlayer(String name) {
        listScreen.pause().stop();
        listScreen.get().findViewById(R.id.addButton).performClick();
        ActivityController<PlayerActivity> editor = follow(listScreen.get(), PlayerActivity.class);
        enter((EditTextPreference) prefs(editor.get()).findPreference("name"), name);
        return editor;
    }

    private void backToList(ActivityController<PlayerActivity> editor) {
        editor.pause().stop().destroy();
        listScreen.restart().resume();
        idle();
    }

    private PreferenceFragment prefs(Activity editor) {
        return (PreferenceFragment) editor.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Picks the camera in the image preference, then answers the camera and the crop. */
    private void takePhoto(Activity editor, int cropResult) throws Exception {
        Preference image = prefs(editor).findPreference("image");
        image.getOnPreferenceChangeListener().onPreferenceChange(image, "camera");
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/circle_team.png"), Paths.get(photo.getPath()),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(crop.intent, cropResult, new Intent());
    }

    @Test
    public void addNamePhotographAndDeletePlayers() throws Exception {
        ActivityController<PlayerActivity> ann = addPlayer("Ann");
        assertEquals("New player", ((Toolbar) ann.get().findViewById(R.id.toolbar)).getTitle());
        enter((EditTextPreference) prefs(ann.get()).findPreference("name"), "");
        assertEquals("Ann", prefs(ann.get()).findPreference("name").getSummary());
        takePhoto(ann.get(), Activity.RESULT_OK);
        backToList(ann);
        String photo = dao().queryBuilder().where(PlayerDao.Properties.Name.eq("Ann")).unique().getImage();
        assertTrue(new File(photo).exists());

        ActivityController<PlayerActivity> bob = addPlayer("Bob");
        takePhoto(bob.get(), Activity.RESULT_CANCELED);
        backToList(bob);
        Player storedBob = dao().queryBuilder().where(PlayerDao.Properties.Name.eq("Bob")).unique();
        assertNull(storedBob.getImage());

        RecyclerView list = listScreen.get().findViewById(R.id.fragment);
        assertEquals(Arrays.asList("Bob", "Ann"), column(list, R.id.name));
        ImageView bobImage = row(list, 0).findViewById(R.id.image);
        ImageView annImage = row(list, 1).findViewById(R.id.image);
        assertEquals(R.drawable.circle_account, shadowOf(bobImage.getDrawable()).getCreatedFromResId());
        assertTrue(annImage.getDrawable() instanceof BitmapDrawable);

        // Bob goes from his editor, Ann by multi-select
        listScreen.pause().stop();
        row(list, 0).performClick();
        ActivityController<PlayerActivity> bobAgain = follow(listScreen.get(), PlayerActivity.class);
        shadowOf(bobAgain.get()).clickMenuItem(R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(dao().load(storedBob.getId()));
        backToList(bobAgain);

        row(list, 0).performLongClick();
        ActionMode mode = field(listScreen.get(), "mActionMode");
        assertEquals("1 player", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao().count());
        assertFalse(new File(photo).exists());
        assertEquals(Arrays.asList("No players yet. Tap + to add one."), column(list, R.id.message));
    }
}
