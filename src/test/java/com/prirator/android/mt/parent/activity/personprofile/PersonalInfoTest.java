/*
 * Tests the profile screen opened from the More tab, checking each edit both on screen and in the
 * backend Parent record. setUp starts the backend through StandIn.start and keeps the Parent for
 * 13800000001. It then logs in, opens the profile and waits for the account name; tearDown stops
 * the backend. Each edit goes through its own screen via next and returns to the profile via back.
 * The assertions then compare the profile's text with the Parent's fields.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import static com.prirator.android.mt.parent.Screens.alertOk;
import static com.prirator.android.mt.parent.Screens.awaitToast;
import static com.prirator.android.mt.parent.Screens.back;
import static com.prirator.android.mt.parent.Screens.choose;
import static com.prirator.android.mt.parent.Screens.next;
import static com.prirator.android.mt.parent.Screens.text;
import static com.prirator.android.mt.parent.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.PersonalPhotoActivity;
import com.prirator.android.mt.parent.activity.login.VerifyPhoneNumberActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.view.cutimage.CropImageView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;
import backend.Parent;

/** The profile, opened from the More tab: signature, head photo, account name, relation, phone number. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    /**
     * The backend data returned by StandIn.start. Tests also read SMS codes and uploaded files
     * from it.
     */
    private Data data;
    /**
     * The logged-in parent's record; its fields are read after each edit to confirm the change
     * reached the backend.
     */
    private Parent parent;
    private MainActivity main;
    private PersonalInfoActivity info;

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
        parent = data.findParentByPhone("13800000001");
        main = Screens.logIn("13800000001", "Abc12345");
        info = Screens.openFromMore(main, R.id.setting_my_profile_rl, PersonalInfoActivity.class);
        StandIn.await("the profile", () -> "wangdad".equals(text(info, R.id.tv_account)));
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void moreTabNamesItsRowsAndTheProfileShowsTheAccount() throws Exception {
        List<String> rows = StandIn.texts(Screens.moreTab(main).getView());
        for (int name : new int[] {R.string.personal_data, R.string.freshman_registration, R.string.join_clazz,
                R.string.child_and_class, R.string.setting, R.string.about, R.string.feedback,
                R.string.invite_parents}) {
            assertTrue(rows.contains(main.getString(name)));
        }
        // The profile shows the phone number with its middle four digits hidden.
        assertEquals("138****0001", text(info, R.id.tv_phone_number));
        assertEquals(info.getString(R.string.role_dad), text(info, R.id.tv_role));
        assertEquals("好好学习，天天向上", text(info, R.id.tv_autograph));
    }

    @Test
    public void signatureGoesOverTheLongConnection() throws Exception {
        info.findViewById(R.id.ll_edit_autograph).performClick();
        AutographActivity autograph = next(AutographActivity.class);
        ((android.widget.EditText) autograph.findViewById(R.id.et_autograph)).setText("每天进步一点");
        assertEquals("each of the six characters counts 3", "18", text(autograph, R.id.tv_text_count));
        autograph.findViewById(R.id.vw_action_right_ll).performClick();
        // The screen finishes once the signature is saved, so waiting on isFinishing waits for the
        // save itself.
        StandIn.await("the signature saved", autograph::isFinishing);
        back(autograph, info);
        assertEquals("每天进步一点", text(info, R.id.tv_autograph));
        assertEquals("每天进步一点", parent.getSignature());
    }

    @Test
    public void headPhotoFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // Puts one picture in the gallery so the picker's first grid item has an image to choose.
        Screens.gallery(1);
        info.findViewById(R.id.riv_profile).performClick();
        choose(info.getString(R.string.personal_data_album_selected));
        PhotoPicker picker = next(PhotoPicker.class);
        GridView grid = picker.findViewById(R.id.photo_picker_gv);
        // A null view is enough, since the grid's item listener is driven by position 0.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.photo_picker_done_tv).performClick();
        // Returning from the picker to the profile is what leads it to start the crop screen with
        // the chosen picture.
        back(picker, info);
        PhotoCropActivity crop = next(PhotoCropActivity.class);
        ImageView picture = crop.findViewById(R.id.activity_photo_crop_iv);
        StandIn.await("the picture to crop", () -> picture.getDrawable() instanceof BitmapDrawable);
        crop.findViewById(R.id.commit_btn).performClick();
        StandIn.await("the head uploaded", crop::isFinishing);
        assertNotNull(data.file(parent.getHeadId()));
        // The head id must now differ from head1, the id before the upload, and data must hold a
        // file for it.
        assertTrue(!"head1".equals(parent.getHeadId()));
        back(crop, info);
    }

    /** The older head-photo screen, opened with the camera's picture as PersonalDataActivity opens it, shows it whole. */
    @Test
    public void olderHeadPhotoScreenShowsTheWholePortraitPicture() throws Exception {
        // A picture 600 wide and 800 high has a ratio of 600 / 800 = 0.75. The shown bitmap must
        // keep that ratio within 0.01, so the picture is neither cropped nor stretched.
        File photo = Screens.picture("portrait.png", 600, 800);
        PersonalPhotoActivity screen = Screens.open(PersonalPhotoActivity.class,
                new Intent(info, PersonalPhotoActivity.class).putExtra("path", photo.getAbsolutePath()));
        Bitmap shown = ((CropImageView) screen.findViewById(R.id.CropImageView)).getImageBitmap();
        assertEquals(0.75, shown.getWidth() / (double) shown.getHeight(), 0.01);
    }

    @Test
    public void accountNameNeedsThePasswordAndMayNotStartWithADigit() throws Exception {
        info.findViewById(R.id.rl_account).performClick();
        // Changing the account first asks for the password in an alert. A wrong password ends in
        // the password_error toast, so the row is tapped again with the right one.
        alertOk("Wrong1234");
        awaitToast(R.string.password_error);
        info.findViewById(R.id.rl_account).performClick();
        alertOk("Abc12345");
        ModifyCommonInputActivity input = next(ModifyCommonInputActivity.class);
        ((android.widget.EditText) input.findViewById(R.id.edt_imput)).setText("9wang");
        input.findViewById(R.id.btn_sure).performClick();
        // A name that begins with a digit, such as 9wang, is refused with
        // account_forbid_start_number.
        awaitToast(R.string.account_forbid_start_number);
        ((android.widget.EditText) input.findViewById(R.id.edt_imput)).setText("wangbaba");
        // The save and the wait for the input screen to finish run inside Screens.loggingInAgain.
        Screens.loggingInAgain(() -> {
            input.findViewById(R.id.btn_sure).performClick();
            StandIn.await("the account saved", input::isFinishing);
        });
        back(input, info);
        assertEquals("wangbaba", text(info, R.id.tv_account));
        assertEquals("wangbaba", parent.getUserName());
    }

    @Test
    public void relationFatherMotherOrCustom() throws Exception {
        info.findViewById(R.id.rl_role).performClick();
        choose(info.getString(R.string.role_mom));
        StandIn.await("mother", () -> info.getString(R.string.role_mom).equals(text(info, R.id.tv_role)));
        // The backend keeps the relation as a code: MATHER for the mother choice and FATHER for
        // the father choice.
        assertEquals("MATHER", parent.getRelation());
        info.findViewById(R.id.rl_role).performClick();
        choose(info.getString(R.string.role_dad));
        StandIn.await("father", () -> info.getString(R.string.role_dad).equals(text(info, R.id.tv_role)));
        assertEquals("FATHER", parent.getRelation());

        info.findViewById(R.id.rl_role).performClick();
        choose(info.getString(R.string.role_parent));
        ModifyCommonInputActivity input = next(ModifyCommonInputActivity.class);
        // A custom relation containing a space is refused with relation_no_blank. Without the
        // space it is saved as the relation name.
        type(input, R.id.edt_imput, "舅 舅");
        input.findViewById(R.id.btn_sure).performClick();
        awaitToast(R.string.relation_no_blank);
        type(input, R.id.edt_imput, "舅舅");
        input.findViewById(R.id.btn_sure).performClick();
        StandIn.await("the relation saved", input::isFinishing);
        back(input, info);
        assertEquals("舅舅", text(info, R.id.tv_role));
        assertEquals("舅舅", parent.getRelationName());
    }

    @Test
    public void phoneNumberIsChangedAfterTheCurrentOneIsVerified() throws Exception {
        info.findViewById(R.id.rl_phone).performClick();
        VerifyPhoneNumberActivity current = next(VerifyPhoneNumberActivity.class);
        // A number other than the current one is refused before any code is sent.
        type(current, R.id.fill_phonenumber_et, "13800000009");
        current.findViewById(R.id.gain_sms_code_tv).performClick();
        awaitToast(R.string.verify_phone_not_current);

        // The current number is verified by SMS first. A second verify screen then takes the new
        // number and finishes once the change is saved.
        smsStep(current, "13800000001");
        VerifyPhoneNumberActivity update = next(VerifyPhoneNumberActivity.class);
        smsStep(update, "13900000011");
        StandIn.await("the number changed", update::isFinishing);
        back(update, current);
        back(current, info);
        // The new number appears masked on the profile and unmasked in the Parent record.
        assertEquals("139****0011", text(info, R.id.tv_phone_number));
        assertEquals("13900000011", parent.getMobile());
    }

    /**
     * Types the phone and asks for a code, then waits until data records an SMS code for that
     * phone. The code is sent later, and lastSmsCode stays null until it arrives. The helper then
     * types the code and moves to the next step.
     */
    private void smsStep(VerifyPhoneNumberActivity page, String phone) throws Exception {
        type(page, R.id.fill_phonenumber_et, phone);
        page.findViewById(R.id.gain_sms_code_tv).performClick();
        StandIn.await("the SMS code", () -> data.lastSmsCode(phone) != null);
        type(page, R.id.fill_sms_code_et, data.lastSmsCode(phone));
        page.findViewById(R.id.go_next_step_tv).performClick();
    }
}
