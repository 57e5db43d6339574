/*
 * Scan screen built on a library scanning activity that adds close, torch and gallery buttons and
 * can also read QR codes from pictures in the gallery. initData wires the three buttons after the
 * base setup. The gallery button asks for storage permissions and, once they are granted, opens
 * the image picker. onActivityResult turns the chosen picture into a file path and decodes it at a
 * bounded size. It then either shows a retry toast or posts the decoded text as a scan-success
 * MessageEvent on the default EventBus and closes the screen.
 */
package com.ns.dcjh.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.king.zxing.util.CodeUtils;
import com.ns.dcjh.R;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yxing.ScanCodeActivity;
import com.yxing.utils.BitmapUtils;
import com.yxing.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class MyScanActivity extends ScanCodeActivity {

    /**
     * Lets onActivityResult tell the picker's result apart from any other result this activity
     * receives.
     */
    private static final  int ALBUM_QUEST_CODE = 0x10;
    /**
     * Torch state as this screen last set it; it starts false (off).
     */
    private boolean isOpenFlash;
    @Override
    public void initData() {
        super.initData();
        this.btnClose = findViewById(R.id.btnClose);
        this.btnGallery = findViewById(R.id.btnGallery);
        this.btnFlash = findViewById(R.id.btnFlash);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip, then apply: starting from off, the first tap sends true and the second
                // sends false.
                isOpenFlash = !isOpenFlash;
                setFlashStatus(isOpenFlash);
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toAlbum();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_scan;
    }

    private void toAlbum() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits a single combined Permission, so granted is true only when
        // both storage permissions are granted; on denial nothing happens and no message is shown.
        rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Permission permission) {

                        if (permission.granted) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            // ACTION_PICK over the external images collection, limited to image
                            // MIME types.
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, ALBUM_QUEST_CODE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as backing out of the picker, are ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null && requestCode == ALBUM_QUEST_CODE){
            // Asks the content resolver for the DATA column, the file path of the picked image.
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor =  getContentResolver().query( data.getData(), projection, null, null, null );
            if ( cursor.moveToFirst() ) {
                int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                String picturePath = cursor.getString( columnIndex );
                // When the media store has no path for this item, Utils.getPath resolves one from
                // the URI instead.
                if ( picturePath == null ) {
                    picturePath = Utils.getPath( getApplicationContext(), data.getData() );
                }
                // Decodes at roughly 600×600 so a large photo is not loaded at full resolution
                // just to parse a code.
                Bitmap bitmap = BitmapUtils.decodeBitmapFromPath(picturePath, 600, 600, false);
                String result = CodeUtils.parseCode(bitmap);
                Log.e("Tag", String.format("识别结果： %s", result));
                // A picture with no readable code gives a null or empty result and leaves the
                // screen open for another try.
                if (result == null || result.isEmpty()) {
                    ToastUtils.info(this, "未识别该图片中的二维码，请重试");
                } else {
                    // The decoded text travels in the event's extras under "code" to whichever
                    // subscriber handles MSG_EVENT_REQUEST_SCAN_SUCCESS.
                    MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_REQUEST_SCAN_SUCCESS);
                    JSONObject json = new JSONObject();
                    json.put("code", result);
                    messageEvent.setExtras(json);
                    EventBus.getDefault().post(messageEvent);
                    finish();
                }
            }
            cursor.close();
        }
    }

    /**
     * Assigned in initData; they are null until it runs.
     */
    ImageView btnClose;
    TextView btnGallery;
    TextView btnFlash;

}
