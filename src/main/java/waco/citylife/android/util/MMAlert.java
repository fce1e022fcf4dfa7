/*
 * Builds the app's dialogs in code from layouts. Bottom sheets (menu, year and constellation
 * picker, card amount, hour picker) are placed by showAtBottom. Image lists go through
 * showImageList, and input dialogs through showEditDialog. Choices come back either as a row index
 * through OnAlertSelectId or through the caller's own listeners, and the static mPosition carries
 * the chosen year out of showDoubleAlert. Where a dialog's buttons or rows do not dismiss it
 * themselves, the method returns the Dialog so the caller can close it.
 */
package waco.citylife.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.ui.activity.friend.ChooseCardAmontAdapter;
import waco.citylife.android.ui.activity.friend.DialogGalleryAdapter;
import waco.citylife.android.ui.shops.DialogAdapter;

/**
 * 各种弹出框：底部菜单、提示框、选择框、图片框、礼物框
 */
public class MMAlert {

	/**
	 * Receives the tapped row's index. In showAlert the index is adjusted so options count from 0
	 * whether or not a title row is shown.
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	// showDoubleAlert 中选中的年份位置
	public static int mPosition;

	/**
	 * Inflates with no parent; setContentView later gives the view the dialog window as its
	 * container.
	 */
	private static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * 在底部弹出，x、y为窗口偏移，点击外边可取消
	 */
	private static Dialog showAtBottom(Context context, View layout, int x, int y) {
		// Already calls show, so callers attach click listeners to the returned dialog's views
		// afterwards.
		Dialog dlg = new Dialog(context, R.style.Imagedialog);
		// A minimum width wider than any screen makes the sheet span the full width the window
		// allows.
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = x;
		lp.y = y;
		lp.gravity = Gravity.BOTTOM;
		w.setWindowAnimations(R.style.DataSheetAnimation);
		// Applies the changed gravity and x/y offsets to the window; y lifts the sheet from the
		// bottom edge.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 底部菜单：标题(可空)、选项、exit(可空)、取消。回调的whichButton为选项序号，取消为items.length
	 */
	public static Dialog showAlert(Context context, final String title, String[] items, String exit,
			final OnAlertSelectId alertDo, int x, int y) {
		View layout = inflate(context, R.layout.dialog_layout);
		ListView list = (ListView) layout.findViewById(R.id.list);
		// The cancel label is handed to the adapter together with the title, items and exit. The
		// adapter's rows decide which list position each of them gets.
		list.setAdapter(new AlertAdapter(context, title, items, exit, "取消"));
		list.setDividerHeight(0);
		final Dialog dlg = showAtBottom(context, layout, x, y);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing before the callback lets callers open another dialog from onClick.
				dlg.dismiss();
				// 有标题时第0行是标题
				if (title != null && !title.equals("")) {
					// A tap on the title row itself reaches the callback as -1. An empty title
					// counts as no title, so no shift is applied.
					position = position - 1;
				}
				alertDo.onClick(position);
			}
		});
		return dlg;
	}

	public static void showAlertInfo(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void showAlertInfo(Context context, String title, String msg, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).show();
	}

	/**
	 * 选择年份和星座：先点年份(记入mPosition)，再点星座，回调的whichButton为星座序号
	 */
	public static void showDoubleAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo, int x, int y, int position) {
		View layout = inflate(context, R.layout.dialog_double);
		ListView yearList = (ListView) layout.findViewById(R.id.list);
		ListView constellationList = (ListView) layout.findViewById(R.id.list2);
		yearList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		yearList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		constellationList.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.constellation)));
		// mPosition starts at the preselected row. If the user taps a constellation without
		// touching the year list, callers read back the original position.
		mPosition = position;
		// Checking and scrolling to this row shows the previously chosen year when the dialog
		// opens.
		yearList.setItemChecked(position, true);
		yearList.setSelection(position);
		final Dialog dlg = showAtBottom(context, layout, x, y);
		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A year tap only records the row and leaves the dialog open. The year must
				// therefore be picked before the constellation, because the constellation tap
				// closes the dialog.
				mPosition = pos;
			}
		});
		constellationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// whichButton is the constellation row; the year has to be read separately from
				// mPosition.
				dlg.dismiss();
				alertDo.onClick(pos);
			}
		});
	}

	/**
	 * 选择卡种面额，点击后由调用者关闭
	 */
	public static Dialog showChooseCardAlert(Context context, String title, String[] items,
			AdapterView.OnItemClickListener listener) {
		View layout = inflate(context, R.layout.choose_card_amont_alert);
		((TextView) layout.findViewById(R.id.title)).setText(title);
		ListView list = (ListView) layout.findViewById(R.id.list);
		list.setAdapter(new ChooseCardAmontAdapter(context, items));
		// The caller's listener gets the row tap and decides when to dismiss the returned dialog.
		list.setOnItemClickListener(listener);
		final Dialog dlg = showAtBottom(context, layout, 0, 0);
		layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so any cancel listener the caller set on the
				// dialog also fires.
				dlg.cancel();
			}
		});
		return dlg;
	}

	/**
	 * 选择整点时间，列表位置即小时数(0-23)，点击后由调用者关闭
	 */
	public static Dialog showDataPickerAlert(Context context, AdapterView.OnItemClickListener listener) {
		View layout = inflate(context, R.layout.time_picker_page);
		// Row i reads i + ":00", so the position the listener gets equals the hour: 0 for 0:00
		// through 23 for 23:00.
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = i + ":00";
		}
		ListView list = (ListView) layout.findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.time_item, hours));
		list.setOnItemClickListener(listener);
		// Returned while open; the caller's listener must dismiss it.
		return showAtBottom(context, layout, 0, 0);
	}

	/**
	 * 图片框，从(pivotX,pivotY)处放大展开，点击图片关闭
	 */
	public static void showImageAlert(Context context, String thumbUrl, String url, ImageFetcher imageFetcher,
			FragmentManager fragmentManager, float pivotX, float pivotY) {
		DialogAdapter adapter = new DialogAdapter(context, thumbUrl, url, imageFetcher);
		// The adapter gets the fragment manager before showImageList attaches it to the list.
		adapter.setImageFetcher(fragmentManager);
		ListView list = showImageList(context, adapter);
		// Scales from 0 to full size on both axes around a pivot given as a fraction of the list's
		// own size. For example, 0.5 and 0.5 grows the image from the centre.
		ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		anim.setDuration(300);
		// Started after the dialog is shown, since showImageList returns the list only after show.
		list.startAnimation(anim);
	}

	/**
	 * 多张图片的画廊框，从position张开始
	 */
	public static void showGalleryAlert(Context context, ArrayList<PicBean> list, int position,
			FragmentManager fragmentManager) {
		showImageList(context, new DialogGalleryAdapter(context, list, position, fragmentManager));
	}

	/**
	 * A tap on any row closes the dialog, and so does a touch outside. The list is returned so
	 * callers can animate it.
	 */
	private static ListView showImageList(Context context, ListAdapter adapter) {
		final Dialog dlg = new Dialog(context, R.style.Imagedialog);
		View layout = inflate(context, R.layout.image_dialog);
		ListView list = (ListView) layout.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.dismiss();
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return list;
	}

	/**
	 * 没有商户的提示，title、msg为空时用布局里的文字
	 */
	public static void showNullShopAlert(Context context, String title, String msg) {
		final Dialog dlg = new Dialog(context, R.style.dialog);
		View layout = inflate(context, R.layout.null_shop_dialog);
		// A null title or message keeps the layout's own text, while an empty string would blank
		// it.
		if (title != null) {
			((TextView) layout.findViewById(R.id.title)).setText(title);
		}
		if (msg != null) {
			((TextView) layout.findViewById(R.id.content)).setText(msg);
		}
		layout.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * 商家二维码礼物。ifYouCanGet为"Y"时显示领取按钮(get_btn)，否则显示确认按钮(get_check_btn)
	 */
	public static Dialog showQRCodeGiftAlert(Context context, String shopName, String giftName, String popularity,
			ImageFetcher imageFetcher, String giftUrl, String ifYouCanGet, View.OnClickListener listener) {
		// The buttons do not dismiss this dialog. It closes by a touch outside or through the
		// returned Dialog.
		Dialog dlg = new Dialog(context, R.style.dialog);
		View layout = inflate(context, R.layout.qrcode_gift_alert_page);
		((TextView) layout.findViewById(R.id.title)).setText(shopName);
		((TextView) layout.findViewById(R.id.gift_name)).setText(giftName);
		((TextView) layout.findViewById(R.id.text_pop)).setText(popularity);
		imageFetcher.loadImage(giftUrl, (ImageView) layout.findViewById(R.id.gift_image), 0);
		Button getBtn = (Button) layout.findViewById(R.id.get_btn);
		Button checkBtn = (Button) layout.findViewById(R.id.get_check_btn);
		// Both buttons share one listener, which can tell them apart by view id; only one of them
		// stays visible.
		getBtn.setOnClickListener(listener);
		checkBtn.setOnClickListener(listener);
		// Any value other than exactly "Y", including null, shows the confirm button instead of
		// the get button.
		if ("Y".equals(ifYouCanGet)) {
			checkBtn.setVisibility(View.GONE);
		} else {
			getBtn.setVisibility(View.GONE);
		}
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 送礼框：礼物图片、名称、价格、人气，留言写在editText1，赠送按钮交给listener
	 */
	public static Dialog showSendGiftAlert(Context context, String msg, GiftBean bean, ImageFetcher imageFetcher,
			View.OnClickListener listener) {
		// msg ends up as the dialog title, because it is passed as showEditDialog's title.
		View layout = inflate(context, R.layout.send_gift_dialog_page);
		((TextView) layout.findViewById(R.id.gift_name)).setText(bean.GiftsName);
		((TextView) layout.findViewById(R.id.text_wealth)).setText(
				bean.WealthNum > 0 ? "价格:" + bean.WealthNum : "价格:免费");
		((TextView) layout.findViewById(R.id.text_pop)).setText("人气:+" + bean.PopularityNum);
		imageFetcher.loadImage(bean.PicUrl, (ImageView) layout.findViewById(R.id.gift_image), 0);
		return showEditDialog(context, layout, msg, "赠送", listener);
	}

	/**
	 * 回复评论框，内容写在editText1，发送按钮交给listener
	 */
	public static Dialog ToSendReviewMsg(Context context, String title, String msg, String btnText,
			View.OnClickListener listener) {
		// Here msg fills the content view, and title goes to the title view through
		// showEditDialog.
		View layout = inflate(context, R.layout.send_review_dialog);
		((TextView) layout.findViewById(R.id.content)).setText(msg);
		return showEditDialog(context, layout, title, btnText, listener);
	}

	private static Dialog showEditDialog(Context context, View layout, String title, String btnText,
			View.OnClickListener listener) {
		final Dialog dlg = new Dialog(context, R.style.dialog);
		((TextView) layout.findViewById(R.id.title)).setText(title);
		Button sendBtn = (Button) layout.findViewById(R.id.button_send);
		sendBtn.setText(btnText);
		// The send listener does not dismiss, so callers read editText1 and close the returned
		// dialog themselves; only the cancel button dismisses on its own.
		sendBtn.setOnClickListener(listener);
		layout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
