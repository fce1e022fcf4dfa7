/*
 * Turns a TextView into a picker. The constructors store a list of strings, show its first entry
 * in the view, and make a tap on the view open a single-choice AlertDialog. Picking an entry
 * writes it back into the view, closes the dialog and reports the text and index to an optional
 * listener. With a null or empty list the view is left untouched and show does nothing.
 */
package waco.citylife.android.ui.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class SingleSelectedDialog implements  DialogInterface.OnClickListener, View.OnClickListener{
	Context mContext;
	TextView mEditText;
	List<String> mList ;
	
	/**
	 * Resolves a string-array resource id to its strings and delegates to the array constructor.
	 */
	public SingleSelectedDialog(TextView tv,Context context, int entirys){
		this(tv, context, context.getResources().getStringArray(entirys));
	}
	public SingleSelectedDialog(TextView tv, Context context, List<String> Str){
		
		mContext = context;
		mEditText = tv;
		if (Str == null || Str.size() == 0){
			return;
		}
		mList = Str;
		mEditText.setText(mList.get(0));
		mEditText.setOnClickListener(this);
		
	}
	public SingleSelectedDialog(TextView tv, Context context, String[] Str){
		
		mContext = context;
		mEditText = tv;
		if (Str == null || Str.length == 0){
			return;
		}
		mList = Arrays.asList(Str);
		mEditText.setText(mList.get(0));
		mEditText.setOnClickListener(this);
		
	}
	
	public void show(int checkedItem){
		if (mList == null || mList.isEmpty()){
			return;
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (mContext,android.R.layout.select_dialog_singlechoice,mList);
		// checkedItem marks the row shown as selected; show() always passes 0, whatever the view
		// currently displays.
		ab.setSingleChoiceItems(adapter , checkedItem, this);
		ab.show();
	}
	public void show(){
		show(0);
	}
	public interface OnItemListener{
		public void onItemSelect(String item,int position);
	}
	private OnItemListener mListener;
	public void setListener(OnItemListener listener){
		mListener = listener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		setSelectItem(which);
		dialog.dismiss();
		if (mListener != null){
			mListener.onItemSelect(mList.get(which), which);
		}
	}
	
	private void setSelectItem(int which){
		if (mList.isEmpty())return;
		int size = mList.size();
		// Out-of-range positions fall back to the first entry, e.g. setSelection(5) on a
		// three-item list shows item 0.
		if (which < 0 || which >= size){
			which = 0;
		}
		mEditText.setText(mList.get(which));
	}

	public void setSelection(int pos) {
		setSelectItem(pos);
	}
	@Override
	public void onClick(View v) {
		show();
	}
	
}
