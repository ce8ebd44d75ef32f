/*
 * Lists images from the app's save folder in a two-column grid once storage permission is held.
 * onCreate calls loadImages at once, or first runs a permission flow. That flow uses a system
 * request, a rationale dialog or a dialog that opens app settings, and its outcome returns through
 * onRequestPermissionsResult or onActivityResult, both of which call loadImages. loadImages reads
 * and sorts the paths and binds them. With images it requests a banner; with none it shows the
 * empty layout and an ad through AppUtils. Tapping an item either returns its path to the caller
 * when the "from" extra is "Post", or opens a zoom dialog that shares through MediaStore or asks
 * before deleting.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.adapter.ImageAdapter;
import com.melsano.man.shirt.photo.suit.editor.callbacks.RecyclerItemClickListener;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class tinofoldActivity extends AppCompatActivity {

    RecyclerView savedImagesView;
    RelativeLayout noFavLayout;
    ImageAdapter imageAdapter;
    /**
     * Replaced by each loadImages call; the tap listener and the zoom dialog index into whatever
     * list is current, so positions always match the latest sorted list.
     */
    ArrayList<String> imagePaths=new ArrayList<>();
    AppUtils imageUtils;
    View contentView;
    /**
     * Opened under Constants.storagePermissionKey; it stores one boolean, keyed by the first
     * storage permission name, that records an earlier request.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Read from the "from" extra in onCreate and may be null; only a value equal to "Post",
     * ignoring case, switches taps to return-a-path mode.
     */
    String sourceFrom;
    private RelativeLayout mainLayout;
    private AdView adView;
    /**
     * Set only by the banner listener's onAdLoaded() callback. Once true, loadImages stops calling
     * setAdVisible(true).
     */
    private boolean adShown=false;
    private LinearLayout bannerContainer;

    /**
     * With true it builds a request and loads the banner, with false it hides the banner. Both
     * branches hide bannerContainer. loadImages calls it with true on every run until the banner
     * reports a load, so each earlier run sends a new request.
     */
    private void setAdVisible(boolean visible)
    {
        if (visible){
            AdRequest.Builder builder=new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("4704D0796C109E3B6348991DD1399E03");
            builder.addTestDevice("AFDECC46774002B07CF889A2CF1383ED");
            builder.addTestDevice("386E534E14E985F9E24ACA3F0412C421");
            builder.addTestDevice("A85E2AC776AD9AD34D76115C2B0A0622");
            builder.addTestDevice("1C53796A8652AFAC2064FD131728125F");
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.GONE);
            // Set after loadAd; adShown turns true only if the load succeeds, so a failed load
            // lets the next loadImages retry.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    adShown=true;
                    super.onAdLoaded();
                }
            });
        }else {
            adView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file at pos at full size with no sampling. The tap handler catches
     * OutOfMemoryError and other exceptions thrown here and shows a toast. The decoded bitmap is
     * shared by the share action.
     */
    private void showZoomDialog(int pos)
    {
        final Dialog dialog = new Dialog(tinofoldActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window, and the tap handler's catch turns
        // that into a toast.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.tinoimagezoom);
        ImageView imageView = dialog.findViewById(R.id.imageView1);
        Bitmap bitmap=BitmapFactory.decodeFile(imagePaths.get(pos));
        imageView.setImageBitmap(bitmap);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        ImageView imgShare = dialog.findViewById(R.id.img_share);
        imgShare.setOnClickListener(v -> {
            // Each share tap inserts another copy of the bitmap into MediaStore and shares the
            // content Uri string that comes back.
            String bitmapPath=saveBitmapToMediaStore(getApplicationContext(),bitmap);
            // A null result from insertImage and the empty string from a caught exception both
            // lead to the error toast.
            if (bitmapPath!=null&&!bitmapPath.isEmpty()) {
                try {
                    Uri bitmapUri = Uri.parse(bitmapPath);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
                }catch (Exception e){
                    imageUtils.showToast(getString(R.string.no_app_found));
                }
            }else {
                imageUtils.showToast(getString(R.string.something_went_wrong));
            }
        });
        ImageView imgDelete = dialog.findViewById(R.id.img_delete);
        imgDelete.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(tinofoldActivity.this);
            builder.setMessage(R.string.delete_like);
            builder.setTitle(R.string.delete);
            builder.setCancelable(true);
            // DeleteConfirmListener receives the position and the zoom dialog.
            builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(tinofoldActivity.this,pos,dialog));

            // Cancel dismisses the zoom dialog itself as well as the confirmation, so the user
            // returns to the grid.
            builder.setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialog.dismiss());
            builder.show();
        });
    }

    /**
     * Returns the content Uri string from MediaStore.Images.Media.insertImage, which can be null,
     * or "" when an exception is thrown. The image is stored under the title "Title" with no
     * description.
     */
    public String saveBitmapToMediaStore(Context context, Bitmap bitmap) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        } catch (Exception e) {}
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from app settings, only the first entry of storagePermissions is
        // rechecked before loading.
        if (requestCode == Constants.permissionRequestCode) {
            if (ContextCompat.checkSelfPermission(this,
                    Constants.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Gives a caller that used startActivityForResult RESULT_CANCELED with an empty Intent,
        // unlike the RESULT_OK with "filePath" set in "Post" mode.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinofold);
        savedImagesView = findViewById(R.id.rv_saved_images);
        noFavLayout = findViewById(R.id.ll_nofav);
        mainLayout = findViewById(R.id.relativeMain);
        adView = findViewById(R.id.adView);
        bannerContainer = findViewById(R.id.banner_container);
        imageUtils = new AppUtils(this);
        contentView = findViewById(android.R.id.content);
        // Null when the starting Intent has no "from" extra.
        sourceFrom=getIntent().getStringExtra("from");
        permissionPrefs = getSharedPreferences(Constants.storagePermissionKey, MODE_PRIVATE);
        if (!imageUtils.hasStoragePermission()) {
            AlertDialog.Builder builder;
            // When the rationale applies to neither permission, the permissionPrefs flag keyed by the first
            // permission name decides the path. The first time, the system request is shown
            // directly. Later, an explanation dialog offers the app's settings page instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[0])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.storagePermissions[1])) {

                if (!permissionPrefs.getBoolean(Constants.storagePermissions[0], false)) {

                    ActivityCompat.requestPermissions(this,
                            Constants.storagePermissions,
                            Constants.storagePermissionRequestCode);
                } else {

                    builder = new AlertDialog.Builder(tinofoldActivity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialogInterface, which) -> {
                        dialogInterface.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The result comes back to onActivityResult under
                        // Constants.permissionRequestCode.
                        startActivityForResult(intent, Constants.permissionRequestCode);
                        imageUtils.showToast(getString(R.string.go_to_setting_grant_location_permission));
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                        dialogInterface.cancel();
                        // Declining ends the screen, since nothing can be listed without
                        // permission.
                        finish();
                    });
                    builder.show();
                }

            } else {
                // A rationale is due because the user denied the request before, so the dialog
                // explains the need first and Grant sends a new system request.
                builder = new AlertDialog.Builder(tinofoldActivity.this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), (dialogInterface, which) -> {
                    dialogInterface.cancel();
                    ActivityCompat.requestPermissions(this,
                            Constants.storagePermissions,
                            Constants.storagePermissionRequestCode);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                    dialogInterface.cancel();
                    finish();
                });
                builder.show();
            }

            // The flag is written whenever permission is missing, whichever branch ran. The next
            // visit that finds no rationale therefore goes to the settings dialog.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(Constants.storagePermissions[0], true);
            editor.apply();
        } else {
            loadImages();
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from super.onDestroy or hideProgress is swallowed, so destroying never
        // fails here.
        try {
            super.onDestroy();
            imageUtils.hideProgress();
        }catch (Exception e)
        {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled. For example, grantResults {GRANTED, DENIED}
        // stops the loop at the second entry and reports not granted.
        if (requestCode == Constants.storagePermissionRequestCode) {

            // An empty result counts as not granted
            boolean permissionGranted = grantResults.length > 0;
            for (int branchResult : grantResults) {
                if (branchResult != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionGranted) {
                loadImages();
            } else {
                // After a denial, no rationale for either permission means the system will not ask
                // again, so only a message is shown. The activity stays open with nothing loaded.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Constants.storagePermissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Constants.storagePermissions[1])) {
                    // contentView is the window's content root from onCreate, used as the snackbar
                    // anchor.
                    if(contentView!=null) {
                        imageUtils.showSnackbar(contentView, getString(R.string.unable_to_get_permission));
                    }else {
                        imageUtils.showToast(getString(R.string.unable_to_get_permission));
                    }
                } else {

                    // A rationale is still allowed, so Grant repeats the request and its result
                    // returns to this method.
                    AlertDialog.Builder builder = new AlertDialog.Builder(tinofoldActivity.this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.man_bike_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), (dialogInterface, which) -> {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(this,
                                Constants.storagePermissions,
                                Constants.storagePermissionRequestCode);
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                        dialogInterface.cancel();
                        finish();
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The list is not reloaded here, so it refreshes only when the permission paths call
        // loadImages again.
        super.onResume();
    }

    public void loadImages(){
        try {
            // On an exception imagePaths keeps its previous value, which is an empty list on the
            // first run; a null return is handled by the check below.
            imagePaths = imageUtils.getPngPaths(imageUtils.getSaveFolderPath());
        }catch (Exception e)
        {

        }
        if (imagePaths != null&&imagePaths.size()>0) {
            if (!adShown)
                setAdVisible(true);
            // Sorted before the adapter is built, so grid positions and imagePaths.get(pos) follow
            // the same order.
            imagePaths=imageUtils.sortByNumberDescending(imagePaths);
            // Must be read before the next line assigns imageAdapter; a new adapter and layout
            // manager are still attached on every call.
            boolean firstBuild = imageAdapter == null;
            imageAdapter = new ImageAdapter(tinofoldActivity.this, imagePaths);
            savedImagesView.setVisibility(View.VISIBLE);
            savedImagesView.setAdapter(imageAdapter);
            // Two columns per row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(tinofoldActivity.this, 2);
            savedImagesView.setLayoutManager(mLayoutManager);
            // The grid keeps the one tap listener of its first build.
            if (firstBuild) savedImagesView.addOnItemTouchListener(new RecyclerItemClickListener(tinofoldActivity.this, savedImagesView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            // Matching ignores case, so "post" and "POST" also select return mode;
                            // the null check keeps a missing extra on the zoom path.
                            if (sourceFrom!=null&&!sourceFrom.equalsIgnoreCase("")&&sourceFrom.equalsIgnoreCase("Post")) {
                                Intent intent = new Intent();
                                // Returns the tapped file's path under "filePath" and closes the
                                // screen.
                                intent.putExtra("filePath",imagePaths.get(pos));
                                setResult(RESULT_OK, intent);
                                finish();
                            }else {
                                try {
                                    showZoomDialog(pos);
                                } catch (Exception | OutOfMemoryError e) {
                                    imageUtils.showToast(getString(R.string.something_went_wrong));
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
        } else {
            // A null or empty list hides the banner and the grid, shows the empty layout and asks
            // AppUtils for an ad in mainLayout, tagged "folder".
            setAdVisible(false);
            imageUtils.loadAd(this,mainLayout,"folder");
            savedImagesView.setVisibility(View.GONE);
            noFavLayout.setVisibility(View.VISIBLE);
        }
    }

}
