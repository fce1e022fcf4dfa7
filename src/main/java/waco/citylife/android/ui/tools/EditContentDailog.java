/*
 * Wraps an inflated layout into a dialog with a title, an editable text field and two buttons.
 * Each view is exposed as a public field so callers can set the text and attach their own positive
 * action. Only the negative button is wired here, and it just closes the dialog.
 */
package waco.citylife.android.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import waco.citylife.android.R;

public class EditContentDailog extends Dialog
{
	public Button PositiveBtn;
	public Button NegativeBtn;
	public TextView Title;
	public EditText Content; 
	public EditContentDailog(Context context)
	{
		super(context);
		this.setContentView(R.layout.edit_content_dialog);
		initView();
	}
	
	private void initView()
	{
		Title = (TextView)this.findViewById(R.id.title);
		PositiveBtn = (Button)this.findViewById(R.id.positive);
		NegativeBtn = (Button)this.findViewById(R.id.negative);
		Content = (EditText)this.findViewById(R.id.content);
		
		this.NegativeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				EditContentDailog.this.dismiss();
			}
		});
	}
}
