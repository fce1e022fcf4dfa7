/*
 * Lets an activity get an image from the gallery or the camera. take or takes opens a two-option
 * chooser, and the chosen branch launches a gallery, crop or camera intent through
 * startActivityForResult, so the result arrives in the activity's onActivityResult under one of
 * the request codes held here. File-backed capture and cropping write to a fixed upload.jpeg on
 * external storage. Its File and Uri are kept in static fields so they can be read after the
 * result returns. The first time either chooser runs, tracked by a preference flag, a hint dialog
 * is shown as well.
 */
package waco.citylife.android.ui.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.io.File;
import java.io.IOException;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.LoadingActivity;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class TakePictureUtil {
	// 照相
	private final static int CAMERA_WITH_DATA = 3023;
	// 用来标识请求gallery的activity
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	String title = "上传照片";
	/**
	 * Static, so the Uri is shared by all instances; doTakePhotos and doCropPhoto overwrite it,
	 * while the other paths leave it unchanged.
	 */
	public static Uri photoUri;
	public static File picFile;
	private int disWidth;
	private int disHight;
	boolean isCrop = false;
	boolean isAddShopImage = false;
	Activity mActivity;
	Context mContext;
	/**
	 * Request code for file-backed capture in doTakePhotos, distinct from CAMERA_WITH_DATA used by
	 * doTakePhoto, so the two camera paths can be told apart in onActivityResult.
	 */
	int activity_result_camara_with_data = 999 ;
	
	public TakePictureUtil(Activity act , boolean isCropPhoto , String stitle ,boolean isAddShopPhoto){
		mActivity = act;
		mContext = mActivity;
		isCrop = isCropPhoto;
		if (stitle != null){
			title = stitle;
		}
		// Crop output size for getCropImageIntent comes from stored display dimensions, defaulting
		// to 100x100 when they were never saved.
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		disHight = SharePrefs.get(mContext, "key_display_hight", 100);
		this.isAddShopImage = isAddShopPhoto ;
	}
	
	/**
	 * takes differs from take in its branches: it checks that external storage is mounted before
	 * file-backed capture, and its crop path writes to a file rather than returning the image in
	 * the Intent.
	 */
	public void takes(){
		 String[] str = new String[] { "本地相册", "马上拍照" };
		 MMAlert.showAlert(mActivity, title, str, null,new MMAlert.OnAlertSelectId() {
			 
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						// 本地相册
						doPickPhotoFromGallerys();
						break;
					case 1:
						// 马上拍照
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							doTakePhotos();
						} else {
							Toast.makeText(mContext, "您的手机没有SD卡，请先安装", Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			}, 0, -1000);
		 // -123 marks a preference that was never written; storing 1 means later calls of either
		 // take or takes skip the hint.
		 int isFirst = SharePrefs.get(mContext, "key_first_up_load", -123);
		 if (isFirst==-123) {
			 SharePrefs.set(mContext, "key_first_up_load", 1);
			showPhotoAlertLayout();
		 }
	}
	
	public void take(){
		 String[] str = new String[] { "本地相册", "马上拍照" };
		 MMAlert.showAlert(mActivity, title, str, null,new MMAlert.OnAlertSelectId() {
			 
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						// 本地相册
						doPickPhotoFromGallery();
						break;
					case 1:
						// 马上拍照
						doTakePhoto();
						break;
					}
				}
			}, 0, -1000);
		 int isFirst = SharePrefs.get(mContext, "key_first_up_load", -123);
		 if (isFirst==-123) {
			 SharePrefs.set(mContext, "key_first_up_load", 1);
			showPhotoAlertLayout();
		 }
	}
	
	private void showPhotoAlertLayout() {
		final Dialog ab = new Dialog(mContext, R.style.dialog);
		View view = View.inflate(mContext, R.layout.alert_photo_upload, null);
		Button machinetv = (Button) view.findViewById(R.id.machinenum);
		LogUtil.v("发布动态", "获取的系统配置"+LoadingActivity.irregularitiesbean.ConfigValue);
		// The highlighted button appears only when the loaded config value is non-empty; otherwise
		// it is removed from the layout.
		if (!StringUtil.isEmpty(LoadingActivity.irregularitiesbean.ConfigValue)) {
			machinetv.setBackgroundColor(Color.parseColor("#fa4251"));
			machinetv.setTextColor(Color.WHITE);
			machinetv.setText(LoadingActivity.irregularitiesbean.ConfigValue);
		}else {
			machinetv.setVisibility(View.GONE);
		}
		view.setMinimumWidth(10000);  
		view.setMinimumHeight(10000); 
		TextView btn = (TextView) view.findViewById(R.id.finish_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ab.dismiss();
			}
		});
		ab.setCanceledOnTouchOutside(false); // 禁止其他区域消失
		Window w = ab.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes(); 
		lp.gravity = Gravity.TOP;
		ab.setContentView(view);
		w.setAttributes(lp);
		ab.show();
	}
	
	public void doTakePhoto() {
		// Without EXTRA_OUTPUT, the camera app returns only a small thumbnail in the result Intent
		// instead of writing a file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	protected void doTakePhotos() {
		try {
			
			File uploadFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			// The name is fixed, so each capture or crop replaces the previous upload.jpeg.
			picFile = new File(uploadFileDir, "upload.jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// If no camera app is found or the file cannot be created, the error is only printed
			// and no result is requested.
			mActivity.startActivityForResult(cameraIntent, activity_result_camara_with_data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			if (isCrop) {
				Intent intent = getPhotoPickCropIntent();
				mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} else {
				Intent intent = getPhotoPickIntent();
				mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "无法从相册里面获取图片", Toast.LENGTH_LONG).show();
		}
	}

	/* 从相册选图并剪切的Intent */
	public Intent getPhotoPickCropIntent() {
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);  
         intent.setType("image/*");  
         intent.putExtra("crop", "true");  
         intent.putExtra("aspectX", 1);  
         intent.putExtra("aspectY", 1);  
         // Shop images request a 257x167 output; all others request 170x170.
         if(isAddShopImage){
        	 intent.putExtra("outputX", 257);  
             intent.putExtra("outputY", 167);  
         }else{
        	 intent.putExtra("outputX", 170);  
             intent.putExtra("outputY", 170);  
         }
           intent.putExtra("return-data", true);  
          
           return intent;  
	}

	public void doPickPhotoFromGallerys() {
		try {
			// Launch picker to choose photo
			if (isCrop) {
				doCropPhoto();
			} else {
				Intent intent = getPhotoPickIntent();
				mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "无法从相册里面获取图片", Toast.LENGTH_LONG).show();
		}
	}
	/* 获取Uri */
	public Uri getUri() {
		return photoUri;
	}

	/* 剪切图片 */
	protected void doCropPhoto() {
		try {
			File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			picFile = new File(pictureFileDir, "upload.jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			// This must be set before getCropImageIntent runs, because that intent copies photoUri
			// into EXTRA_OUTPUT.
			photoUri = Uri.fromFile(picFile);
			// 启动gallery去剪切图片
			final Intent intent = getCropImageIntent();
			mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 获取要剪切图片的Intent */
	public Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", disWidth);
		intent.putExtra("outputY", disHight);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the cropper writes to photoUri instead of
		// putting the bitmap into the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 保存到原文件
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/* 创建一个没有图片剪切功能的intent */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
		intent.setType("image/*"); 
		return intent;
	}
}
