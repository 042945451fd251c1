/*
 * Walks a driver through choosing document photos, two per page, and then opens a tutorial screen.
 * onCreate builds the document list from three fixed entries followed by the user's enabled
 * papers. layoutSteps fills the two slots of one page from the shared steps cursor and tags each
 * image view with its list index. An upload button records in isFirstImgView which slot is active
 * and opens a picker. The picked image goes through onActivityResult to PhotoEditActivity, and the
 * edited image is then shown in that slot and uploaded through the presenter; Next stays disabled
 * until each slot on the page has an image.
 */
package com.alravik.captain.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.photoEdit.PhotoEditActivity;
import com.alravik.captain.presenter.ImageUploadPresenter;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.MPermissions;
import com.alravik.captain.utils.MediaManager;
import com.alravik.captain.utils.Requests;
import com.alravik.captain.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

public class UploadDocActivity extends AppCompatActivity implements View.OnClickListener {
    private ConstraintLayout layoutFirst,layoutSecond;
    User currentUser;
    private TextView stepsCountTv,docNameTv,docNameTv2,agreeTv;
    private CircleImageView docImgView;
    private CircleImageView docImgView2;
    private Button nextBtn;
    String TAG = "UploadDocActivity";
    /**
     * Ordered list of documents to show. Indices 0 to 2 are the fixed entries and the rest come
     * from the user's papers; the image view tags hold indices into this list.
     */
    private ArrayList<User.Paper> documents;
    /**
     * Index of the next document not yet shown. layoutSteps advances it by one or two per page, so
     * after a page it points just past that page's last slot, and equal to documents.size() means
     * the final page is on screen.
     */
    private int steps;
    /**
     * Which slot the pending pick belongs to: true for the first image view, false for the second.
     * onClick sets it before the picker opens, and it is read when the edited image comes back.
     */
    private Boolean isFirstImgView = false;
    ImageUploadPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_doc);
        // Lets the layout draw beneath the status bar; the spacer below is then sized to the
        // status bar height so the content starts under it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        presenter = new ImageUploadPresenter(this);
        currentUser = DataManager.getUser(this);
        // The same user's token authorises every presenter call made from this screen.
        presenter.getConfig(currentUser.token);

        layoutFirst = (ConstraintLayout) findViewById(R.id.first_layout);
        layoutSecond = (ConstraintLayout) findViewById(R.id.second_layout);
        stepsCountTv = (TextView) findViewById(R.id.steps_count_tv);
        docImgView = (CircleImageView) findViewById(R.id.document_img_view);
        docNameTv = (TextView) findViewById(R.id.document_name_tv);
        docImgView2 = (CircleImageView) findViewById(R.id.document_img_view2);
        docNameTv2 = (TextView) findViewById(R.id.document_name_tv2);
        nextBtn = (Button) findViewById(R.id.doc_next_btn);
        agreeTv = (TextView) findViewById(R.id.agreeTv);
        // Hidden until the final page is laid out, when layoutSteps shows it beside the Submit
        // label.
        agreeTv.setVisibility(View.INVISIBLE);

        checkPermission();
        // Stays disabled until enough images are chosen for the current page; onActivityResult
        // turns it on.
        nextBtn.setEnabled(false);

        User currentdriver = DataManager.getUser(this);
        Log.d(TAG, "current user loaded: " + (currentdriver != null));
        if (currentdriver!=null){
            // The three fixed entries set isStaticImg, so their icon comes from a bundled drawable
            // named by iconImage. They also have a non-null paperUrl, so their images go through
            // uploadPhoto.
            documents = new ArrayList<>();
            //Profile Photo
            User.Paper doc = new User.Paper();
            doc.fileTypeName = getResources().getString(R.string.profile_photo);
            doc.paperUrl = "profile_photo";
            doc.isStaticImg = true;
            doc.iconImage = "dummy_user";
            documents.add(0, doc);
            //NID Photo
            doc = new User.Paper();
            doc.fileTypeName = getResources().getString(R.string.driver_nid);
            doc.paperUrl = "nid_or_passport_photo";
            doc.iconImage = "nid_passport";
            doc.isStaticImg = true;
            documents.add(1, doc);
            //driver license
            doc = new User.Paper();
            doc.fileTypeName = getResources().getString(R.string.driving_license);
            doc.paperUrl = "driving_license_photo";
            doc.iconImage = "nid_passport_driver";
            doc.isStaticImg = true;
            documents.add(2, doc);

            // With isAllPaper set, every enabled paper is listed; otherwise only enabled papers
            // whose paperUrl is null are listed. Papers added here have isStaticImg cleared, so
            // their icon is loaded from the server.
            boolean isAllpaperShowToUpload = getIntent().getBooleanExtra("isAllPaper", false);
            if (currentdriver.papers != null) {
                for (User.Paper paper : currentdriver.papers) {
                    if(isAllpaperShowToUpload) {
                        if (paper.isEnabled == 1) {
                            paper.isStaticImg = false;
                            documents.add(paper);
                        }
                    }else {
                        if (paper.paperUrl == null && paper.isEnabled == 1){
                            paper.isStaticImg = false;
                            documents.add(paper);
                        }
                    }
                }
                // The first page starts at index 0.
                steps = 0;
                layoutSteps(steps);
            } else {
                // Without a papers list no page is laid out and both slots are hidden, so Next
                // stays disabled.
                layoutFirst.setVisibility(View.GONE);
                layoutSecond.setVisibility(View.GONE);
            }

        }

        TextView agreeTv = (TextView) findViewById(R.id.agreeTv);
        // Builds the agreement line as HTML so the lead-in text is black and the terms label
        // orange; Html.fromHtml turns the font tags into styled text.
        String text = "<font color=#000000>" +getResources().getString(R.string.agree_to)+ "</font> <font color=#f26622>"+getResources().getString(R.string.terms_condition)+"</font>";
        agreeTv.setText(Html.fromHtml(text));
        agreeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the line opens the terms page in whatever app handles ACTION_VIEW for
                // that URL.
                String url = "http://rideapp.example/terms";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
        }
    });
    }
    /**
     * Returns true only when all four permissions are already granted. Otherwise it asks for all
     * of them in one request with code 1 and returns false at once, before the user answers.
     */
    public Boolean checkPermission(){
        Boolean rerurnResult =false;
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            rerurnResult =false;
        }else{
            rerurnResult = true;
        }
        return rerurnResult;
    }

    public void uploadImage(){
    }

    /**
     * Fills one page: the document at index step goes into slot one, and the one after it, if any,
     * into slot two. The bound check and the page label read the steps field, so callers pass
     * steps itself. Example with 5 documents: totalSteps is 5 / 2 = 2, plus 1 for the odd
     * remainder, giving 3. From steps 0 the label reads Step 1 of 3, indices 0 and 1 are shown and
     * steps becomes 2. The third call shows only index 4, steps becomes 5, and the page switches
     * to Submit.
     */
    public void layoutSteps(int step) {
        if (steps < documents.size()) {
            // Clears the images picked on the previous page so that a slot shows nothing until it
            // is chosen again.
            docImgView.setImageBitmap(null);
            docImgView2.setImageBitmap(null);
            int totalSteps = documents.size() / 2;
            if ((documents.size() % 2) == 1) {
                totalSteps++;
            }
            stepsCountTv.setText(getResources().getString(R.string.step) +" "+ String.valueOf((steps / 2) + 1) +" of "+ String.valueOf(totalSteps));
            User.Paper doc = documents.get(step);
            docNameTv.setText(doc.fileTypeName);
            if(doc.isStaticImg){
                // Looks up the drawable by the name held in iconImage; that name has to exist
                // among this package's drawables.
                Drawable myDrawable = getResources().getDrawable(getResources().getIdentifier(doc.iconImage,"drawable",getPackageName()));
                docImgView.setImageDrawable(myDrawable);
            }else{
                String iconImgUrl = Constant.FILE_URL+doc.iconImage;
                // Server icons are fetched from Constant.FILE_URL plus iconImage, bypassing
                // Picasso's memory and network caches, and are scaled to fit inside 80 by 80.
                Picasso.with(this)
                        .load(iconImgUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .resize(80,80)
                        .noFade()
                        .centerInside()
                        .into(docImgView);
            }
            // The tag records which document this slot stands for; onActivityResult reads it back
            // to pick the upload target.
            docImgView.setTag(steps);
            // A page starts out needing one image, with no slot chosen; the requirement rises to 2
            // below if a second document fits.
            needUploadImgPerPage = 1;
            imageChooseCounter = 0;
            nextBtn.setEnabled(false);
            steps++;
            // Only one document is left for this page, so slot two is hidden, the agreement line
            // is shown and Next is relabelled Submit.
            if (steps >= documents.size()) {
                agreeTv.setVisibility(View.VISIBLE);
                layoutSecond.setVisibility(View.INVISIBLE);
                nextBtn.setText(getResources().getString(R.string.submit));
            } else {
                doc = documents.get(steps);
                docNameTv2.setText(doc.fileTypeName);
                if(doc.isStaticImg){
                    Drawable myDrawable = getResources().getDrawable(getResources().getIdentifier(doc.iconImage,"drawable",getPackageName()));
                    docImgView2.setImageDrawable(myDrawable);
                }else{
                    String iconImgUrl = Constant.FILE_URL+doc.iconImage;
                    Picasso.with(this)
                            .load(iconImgUrl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .resize(80,80)
                            .noFade()
                            .centerInside()
                            .into(docImgView2);
                }
                docImgView2.setTag(steps);
                steps++;
                needUploadImgPerPage = 2;
                nextBtn.setEnabled(false);
                // The page that ends on slot two can also be the last one.
                if (steps >= documents.size()) {
                    agreeTv.setVisibility(View.VISIBLE);
                    nextBtn.setText(getResources().getString(R.string.submit));
                }
            }
        }
    }
    /**
     * Once steps has passed the last document, Next acts as Submit and opens TutorialActivity;
     * otherwise it lays out the next page.
     */
    public void nextBtnPressed(){
        if (steps >= documents.size()) {
            Intent intent = new Intent(UploadDocActivity.this, TutorialActivity.class);
            startActivity(intent);
        } else {
            layoutSteps(steps);
        }
    }


    @Override
    public void onClick(View v) {
        // The two upload buttons both request permissions and open the image chooser. They differ
        // only in which slot isFirstImgView marks for the result.
        switch (v.getId()){
            case R.id.doc_next_btn:
                nextBtnPressed();
                break;
            case R.id.doc_upload_btn:
                Log.d(TAG, String.valueOf(android.os.Build.VERSION.SDK_INT));
                isFirstImgView = true;
                MPermissions.requestPermissions(UploadDocActivity.this);
                MediaManager.pickImageDialog(UploadDocActivity.this);
                break;
            case R.id.doc_upload_btn2:
                isFirstImgView = false;
                MPermissions.requestPermissions(UploadDocActivity.this);
                MediaManager.pickImageDialog(UploadDocActivity.this);
                break;
        }
    }

    // Bit 1 is set once slot one has an image on this page, bit 2 once slot two has.
    int imageChooseCounter = 0;
    int needUploadImgPerPage = 2;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs in two rounds. Request 1001 or 1002 yields a source image URI, which is forwarded
        // to PhotoEditActivity as request 1003; the 1003 result then carries the edited image as a
        // URI string in the uri extra. Any other request code, or a result other than RESULT_OK,
        // is ignored.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                // Drops out of the switch to the data.getData() lookup below.
                case 1002:
                    break;
                case 1001:
                    // From Lollipop on, the picked content URI is tried first. If it is absent, a
                    // bitmap in the data extra is saved and its URI is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uri = data.getData();
                    }
                    if (uri == null) {
                        if (data.getExtras() != null) {
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            if (bitmap != null) {
                                uri = MediaManager.getUriFromBitmap(this, bitmap);
                            }
                        }
                    }
                    break;
                // result of PhotoEditActivity: show the edited image and upload it
                case 1003:
                    Log.d(TAG, "onActivityResult: curr "+Requests.currentRequest);
                    // Handled only while Requests.currentRequest holds 1004; otherwise the edited
                    // result is dropped.
                    if (Requests.currentRequest == 1004) {
                        Uri selectedImageUri = Uri.parse(data.getStringExtra("uri"));
                        String filePath = data.getStringExtra("uri");
                        // The compressed copy is what gets uploaded; the full bitmap loaded below
                        // is only for display.
                        String compressedFilePath = MediaManager.compressedFilePath(this, selectedImageUri);
                        Bitmap mBitmap = null;
                        try {
                            mBitmap = android.provider.MediaStore.Images.Media
                                    .getBitmap(getContentResolver(), selectedImageUri);
                            if (isFirstImgView) {
                                docImgView.setImageBitmap(mBitmap);
                                int index = (int) docImgView.getTag();
                                User.Paper paper = documents.get(index);
                                // Documents with a paperUrl, including the three fixed ones, are
                                // uploaded under that name through uploadPhoto. Those without one
                                // are sent as vehicle papers keyed by vehicleRequiredPapersId.
                                if(paper.paperUrl != null){
                                    presenter.uploadPhoto(currentUser.token, compressedFilePath, paper.paperUrl);
                                }else{
                                    Log.d(TAG, String.valueOf(paper.vehicleRequiredPapersId));
                                    presenter.addVehiclePaper(currentUser.token, compressedFilePath, String.valueOf(paper.vehicleRequiredPapersId));
                                }

                            }else{
                                docImgView2.setImageBitmap(mBitmap);
                                int index = (int) docImgView2.getTag();
                                User.Paper paper = documents.get(index);
                                if(paper.paperUrl != null){
                                    presenter.uploadPhoto(currentUser.token, compressedFilePath, paper.paperUrl);
                                }else {
                                    presenter.addVehiclePaper(currentUser.token, compressedFilePath, String.valueOf(paper.vehicleRequiredPapersId));
                                }

                            }
                            // Each slot sets its own bit, so a slot picked again counts once;
                            // Next is enabled once needUploadImgPerPage slots have an image.
                            imageChooseCounter |= isFirstImgView ? 1 : 2;
                            // Example: on a two-slot page, picking slot one twice leaves the
                            // counter at 1, one bit, so Next stays disabled; picking slot two then
                            // makes it 3, two bits, and Next is enabled.
                            if (Integer.bitCount(imageChooseCounter) >= needUploadImgPerPage){
                                nextBtn.setEnabled(true);
                            }else{
                                nextBtn.setEnabled(false);
                            }
                        } catch (IOException e) {
                            // image could not be read; nothing is uploaded
                        }
                    }
                    // Returns so that the 1003 result is not sent back to the editor.
                    return;
                default:
                    return;
            }
            // For 1002, and for 1001 when no URI was found, the result's own data URI is used.
            if (uri == null) {
                uri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = data.getData();
                }
            }
            // Any URI found is passed as a string to the editor, whose reply comes back as request
            // 1003.
            if (uri != null) {
                Intent intent = new Intent(this, PhotoEditActivity.class);
                intent.putExtra("uri", uri.toString());
                startActivityForResult(intent, 1003);
            }
        }
    }

    /**
     * Returns false at the first permission not granted. Below Marshmallow, or with a null context
     * or array, it returns true without checking, since runtime grants exist only from API 23.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the launching intent set isBackBtn.
        boolean isBackBtn = getIntent().getBooleanExtra("isBackBtn",false);
        if(isBackBtn){
            super.onBackPressed();
        }
    }
}
