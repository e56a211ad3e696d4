/*
 * Edits one user profile (name, status text, an is-me flag and an optional square photo). It
 * creates a new record, or updates an existing one when started with mode "edit" and an id. A
 * photo goes from the gallery into a cache temp file, then to the crop screen, and is then written
 * as a 200 by 200 JPEG under the app's "user" directory. Its absolute path stays in profilePath
 * until addUser stores it. profilePath is the state shared by loading, photo choice, deletion and
 * saving. An ad manager is driven from the activity's create, resume, pause and destroy callbacks.
 */
package cyvalor.msgeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.mocoplex.adlib.AdlibManager;

import eu.janmuller.android.simplecropimage.CropImage;

import cyvalor.msgeditor.ads.AdlibConstans;
import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.User;
import cyvalor.msgeditor.model.UserDA;
import cyvalor.util.CameraUtil;
import cyvalor.util.StringUtils;
import cyvalor.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AddUserActivity extends AppCompatActivity {

    /**
     * Request codes are matched in onActivityResult to tell which launched screen is returning,
     * and each result starts the next step of the photo flow.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP_DATA = 3;
    /**
     * This is the name of the temp copy, inside the disk cache directory, that a picked gallery
     * image is written to before cropping.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp.jpeg.data";
    /**
     * Null or empty means no photo. It is set from the stored user in edit mode, replaced after
     * each crop and set to "" by the delete choice.
     */
    String profilePath = null;
    ImageView mProfilePhoto;
    private AdlibManager _amanager;

    BTDbAdapter mDb;
    /**
     * This is the camera capture target, restored from the "photo" key of saved state when the
     * activity is recreated.
     */
    private File mPhotoFile;

    /**
     * This is the gallery temp file, looked up on the first gallery result and reused for later
     * picks.
     */
    private File mFile;

    /**
     * "edit" makes addUser update editUserId. Any other value, including this empty default, makes
     * it add a new user.
     */
    String mMode = "";
    long editUserId;
    UserDA userDA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);


        // The ad manager is bound to the R.id.ads container here, and the lifecycle callbacks
        // below forward onResume, onPause and onDestroy to it.
        _amanager = new AdlibManager(AdlibConstans.ADLIB_API_KEY);
        _amanager.onCreate(this);
        _amanager.setAdsContainer(R.id.ads);

        mDb = new BTDbAdapter(this);
        userDA = new UserDA(mDb.getHelper());

        mProfilePhoto = (ImageView) findViewById(R.id.profilePhoto);
        mProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMode = bundle.getString("mode");
        }

        //edit
        if (mMode.equals("edit")) {
            ((Button) findViewById(R.id.btnStart)).setText("수정하기");
            // The id is read only in edit mode and set on the User in addUser, so update targets
            // this record.
            editUserId = bundle.getLong("id");

            User user = userDA.getUserById(editUserId);

            if (user != null) {
                profilePath = user.getImage();

                // A photo too large to decode shows the placeholder instead of ending the screen
                // with an OutOfMemoryError.
                try {
                    if (profilePath != null) {
                        File file = new File(profilePath);

                        // When the stored file has gone, the placeholder is shown but profilePath
                        // keeps the old path, and addUser saves it again unless a new photo or the
                        // delete choice replaces it.
                        if (file.exists()) {
                            Bitmap beforeBitmap = BitmapFactory.decodeFile(profilePath);
                            mProfilePhoto.setImageBitmap(beforeBitmap);
                        } else {
                            mProfilePhoto.setImageResource(R.drawable.noimg);
                        }

                    } else {
                        mProfilePhoto.setImageResource(R.drawable.noimg);
                    }

                } catch (OutOfMemoryError e) {
                    mProfilePhoto.setImageResource(R.drawable.noimg);
                }

                ((EditText) findViewById(R.id.name)).setText(user.getName());
                ((EditText) findViewById(R.id.description)).setText(user.getStatus());
                ((CheckBox) findViewById(R.id.select_me)).setChecked(user.getIsMe());
            }

        }


        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addUser();
            }
        });


        // Restoring mPhotoFile lets a camera result that arrives after recreation still find its
        // target file.
        if (savedInstanceState != null) {
            String photo = savedInstanceState.getString("photo");
            if (photo != null) {
                mPhotoFile = new File(photo);
            }
        }
    }

    @Override
    protected void onResume() {

        _amanager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {

        _amanager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _amanager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    private void addUser() {

        EditText etName = (EditText) findViewById(R.id.name);
        EditText etDesc = (EditText) findViewById(R.id.description);
        CheckBox checkBox = (CheckBox) findViewById(R.id.select_me);

        String userName = etName.getText().toString();

        // The name is the only required field; an empty description is saved as is.
        if (StringUtils.isNullOrEmpty(userName)) {
            Utils.showAlert(this, "확인", "상대방 이름을 입력해 주세요.");
            return;
        }

        User user = new User();
        user.setName(userName);
        user.setStatus(etDesc.getText().toString());
        user.setIsMe(checkBox.isChecked());

        // isNullOrEmpty treats null and "" alike, so after the delete choice the new User object
        // carries no image.
        if (!StringUtils.isNullOrEmpty(profilePath)) {
            user.setImage(profilePath);
        }

        // Both update and addUser return a long that is compared with -1 below to detect failure.
        long insertId = -1L;

        if (mMode.equals("edit")) {
            user.setId(editUserId);
            BTDbAdapter mDb = new BTDbAdapter(this);
            UserDA da = new UserDA(mDb.getHelper());
            insertId = da.update(user);
        } else {
            BTDbAdapter mDb = new BTDbAdapter(this);
            UserDA da = new UserDA(mDb.getHelper());
            insertId = da.addUser(user);
        }

        // On failure the screen stays open with its inputs, so the user can retry. On success
        // finish returns to the previous screen.
        if (insertId == -1L) {
            Utils.showAlert(this, "확인", "저장하는데 문제가 발생 했습니다. 다시 시도해주세요.");

        } else {

            this.finish();
        }

    }

    /*--------------------------------------------------------------------------------*/
    /*------------------------------------Photo---------------------------------------*/
    /*--------------------------------------------------------------------------------*/

    private void selectPhoto() {
        String gallery = getString(R.string.get_gallery);

        String[] items = null;

        // The delete choice is offered only while a photo path is set, so which == 1 can occur
        // only in that case.
        if (!StringUtils.isNullOrEmpty(profilePath)) {
            items = new String[]{gallery, "삭제하기"};
        } else {
            items = new String[]{gallery};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.photo_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            startActivityGallery();
                        } else if (which == 1) {
                            profilePath = "";
                            mProfilePhoto.setImageResource(R.drawable.noimg);
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * The capture is written to a file named by CameraUtil under mFile's path, and the result
     * returns as REQUEST_CAMERA, which forwards it to cropping.
     */
    public void startActivityCamera() {
        mFile.mkdirs();
        mPhotoFile = new File(mFile, CameraUtil.getPhotoFileName());
        startActivityForResult(CameraUtil.getCamaraIntent(mPhotoFile), REQUEST_CAMERA);
    }

    public void startActivityGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void startActivityCrop(File f) {

        // The crop screen gets the file through "image-path", with aspectX and aspectY of 1 asking
        // for a square crop. Its result comes back as REQUEST_CROP_DATA.
        Intent cropIntent = new Intent(this, CropImage.class);
        cropIntent.putExtra("image-path", f.getPath());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        startActivityForResult(cropIntent, REQUEST_CROP_DATA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CAMERA:
                // 카메라 사진으로 가져오는 경우
                try {

                    startActivityCrop(mPhotoFile);

                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("Log", e.getMessage());
                }

                break;
            case REQUEST_GALLERY:
                // 갤러리에서 가져온 이미지일 경우
                try {

                    // The temp file location is looked up lazily on the first gallery result and
                    // kept in mFile.
                    if (mFile == null) {
                        mFile = Utils.getDiskCacheDir(this, TEMP_PHOTO_FILE_NAME);
                    }

                    // 임시 파일이 이미 있으면 지우고 다시 생성
                    if (mFile.isFile()) {
                        // A temp file left from an earlier pick is deleted, and its path looked up
                        // again, before the new copy is written.
                        mFile.delete();
                        mFile = Utils.getDiskCacheDir(this, TEMP_PHOTO_FILE_NAME);
                    } else {
                        // On the first pick the parent directory is created so FileOutputStream
                        // can open the file.
                        if (!mFile.getParentFile().exists()) {
                            mFile.getParentFile().mkdirs();
                        }
                    }
                    // Try-with-resources closes both streams before the crop screen reads the
                    // copy.
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fOut = new FileOutputStream(mFile)) {
                        Utils.copyStream(in, fOut);
                    }

                    startActivityCrop(mFile);

                } catch (Exception e) {
                    Log.e("LOG", "Error while creating temp file", e);
                }
                break;
            case REQUEST_CROP_DATA:

                try {
                    String bitPath = data.getStringExtra("image-path");


                    // A missing path ends the flow with an alert carrying the code AUI001, and
                    // profilePath is left unchanged.
                    if (bitPath == null) {

                        Utils.showAlert(this, "오류", "죄송합니다. 이미지를 가져올 수 없습니다. 개발자에게 알려주세요. AUI001");

                    } else {
                        // Decodes the path the crop screen returns, the file that was handed to
                        // it, so a screen recreated meanwhile still finds the cropped image.
                        Bitmap beforeBitmap = BitmapFactory.decodeFile(bitPath);
                        getImageViewBitmap(beforeBitmap);
                    }

                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("Log", e.getMessage());
                }

                break;


        }
    }

    /**
     * Scales the cropped bitmap, saves it as a JPEG, points profilePath at the new file and shows
     * the scaled image in the profile view.
     */
    private void getImageViewBitmap(Bitmap beforeBitmap) {
        FileOutputStream fos = null;

        File basePath = Utils.getDiskFileDir(this, "user");

        if (!basePath.exists()) {
            basePath.mkdirs();
        }

        // The file name uses seconds. For example 1,700,000,123,456 ms / 1000 = 1700000123 gives
        // prof_1700000123.jpeg, so two crops within one second share a name, hence the delete
        // below.
        Long date = System.currentTimeMillis() / 1000L;
        File image = new File(basePath, "prof_" + date.toString() + ".jpeg");

        // The size is fixed at 200 by 200 whatever the source's aspect, with filtering off. The
        // crop asked for 1:1, so the source is normally square already.
        Bitmap adjBitmap = Bitmap.createScaledBitmap(beforeBitmap, 200, 200, false);

        try {
            if (image.isFile()) {
                image.delete();
            }

            fos = new FileOutputStream(image, false);


            adjBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);


            // profilePath changes only after compress returns without an exception, so a failed
            // write keeps the previous photo path.
            profilePath = image.getAbsolutePath();


        } catch (Exception e) {
            Crashlytics.logException(e);
            Utils.showAlert(this, "오류", "오류가 발생하였습니다. 개발자에게 알려주세요. 캡쳐해서 주시면 좋아요. " + e.toString());
            Log.e("Log", "file create error : " + e.getMessage());
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();

                    // The source bitmap is recycled only after the stream closes without error,
                    // and only when scaling made a new one. adjBitmap is still shown below.
                    if (beforeBitmap != adjBitmap) {
                        beforeBitmap.recycle();
                    }


                } catch (IOException e) {
                    Log.e("Log", "file create error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }


        // The scaled bitmap is shown whether or not the write succeeded.
        mProfilePhoto.setImageBitmap(adjBitmap);
    }
}
