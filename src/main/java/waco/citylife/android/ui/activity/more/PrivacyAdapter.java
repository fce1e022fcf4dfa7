/*
 * Adapter for the privacy screen. doRequest loads the user's privacy items with
 * GetUserPrivacyFetch and appends them. setViewContent binds each item's name, a frame background
 * chosen by position, and a CheckBox that mirrors its "Y"/"N" Status. Toggling the box writes the
 * new status into the bean and sends it with UserPrivacyChangeStatusFetch under a waiting overlay.
 * The inherited mBeanList is the state shared by binding, toggling, getBeanList and clearn.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.fetch.GetUserPrivacyFetch;
import waco.citylife.android.fetch.UserPrivacyChangeStatusFetch;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;

public class PrivacyAdapter extends BaseListViewAdapter<PrivacyHolder, PrivacyBean>
{
    public PrivacyAdapter( Context ctx )
    {
        super( ctx );

        // Sets the inherited mImageThumbSize to the image_detail_pager_margin dimension, converted
        // to pixels.
        mImageThumbSize = context.getResources().getDimensionPixelSize( R.dimen.image_detail_pager_margin );
    }

    @Override
    protected void setViewContent( PrivacyHolder holder, PrivacyBean bean, final int position )
    {
        holder.name.setText( bean.PrivacyName );

        // Picks backgrounds so the rows form one framed block. With 3 items, row 0 gets the top
        // piece, row 1 the middle and row 2 the bottom. With a single item, position 0 takes the
        // top branch first.
        if ( position == 0 )
        {
            holder.rly.setBackgroundResource( R.drawable.frame_top_normal );
        }
        else if ( position + 1 == getCount() )
        {
            holder.rly.setBackgroundResource( R.drawable.frame_bottom_normal );
        }
        else
        {
            holder.rly.setBackgroundResource( R.drawable.frame_middle_normal );
        }

        // The listener is replaced on every bind so that it captures the current position; because
        // rows are recycled, an older listener would edit another bean.
        holder.switchBtn.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                if ( isChecked )
                {
                    // The bean is updated before the request is sent, so a rebind shows the new
                    // state while the server call is still pending.
                    mBeanList.get( position ).Status = "Y";
                }
                else
                {
                    mBeanList.get( position ).Status = "N";
                }

                // Sends the bean's Id together with "Y" or "N". A failed call only shows the error
                // toast and leaves the local Status changed.
                ModStatus( mBeanList.get( position ).Id, mBeanList.get( position ).Status );
            }
        } );

        // Any status other than exactly "Y" shows as unchecked; a null Status throws here.
        if ( bean.Status.equals( "Y" ) )
        {
            holder.switchBtn.setChecked( true );
        }
        else
        {
            holder.switchBtn.setChecked( false );
        }

    }



    protected void ModStatus( int privacyId, String status )
    {
        // The overlay is shown before the request and hidden in handleMessage on any reply,
        // whether it succeeds or fails.
        WaitingView.show( context );

        final UserPrivacyChangeStatusFetch modFetcher = new UserPrivacyChangeStatusFetch();

        modFetcher.setParams( privacyId, status );

        modFetcher.request( new Handler()
        {
            @Override
            public void handleMessage( Message msg )
            {
                WaitingView.hide();
                if ( msg.what != 0 )
                {
                    Toast.makeText( context, modFetcher.getErrorDes(), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    /**
     * 设置状态
     * 
     * @param status
     */
    public void setRequestStatus( int status )
    {
        // Forwards to the base changeFooter with this adapter's footer view; status must be a
        // value that changeFooter accepts.
        changeFooter( mFootView, status );
    }

    @Override
    protected PrivacyHolder initHolder( View view )
    {
        PrivacyHolder holder = new PrivacyHolder();
        holder.name = (TextView) view.findViewById( R.id.text_name );

        holder.rly = (RelativeLayout) view.findViewById( R.id.privacy_ly );

        holder.switchBtn = (CheckBox) view.findViewById( R.id.switch_btn );
        return holder;
    }

    @Override
    protected View createItem()
    {
        return View.inflate( context, R.layout.slip_item, null );
    }

    @Override
    protected void doRequest()
    {
        final GetUserPrivacyFetch fetcher = new GetUserPrivacyFetch();
        fetcher.request( new Handler()
        {
            @Override
            public void handleMessage( Message msg )
            {
                if ( msg.what == 0 )
                {
                    // Appends rather than replaces, so calling doRequest again without clearn adds
                    // the same items twice.
                    appendData( fetcher.getList() );

                    notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText( context, fetcher.getErrorDes(), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    protected List<PrivacyBean> getBeanList()
    {
        return mBeanList;
    }

    /**
     * Empties the shared list in place but does not call notifyDataSetChanged, so callers must
     * refresh the view themselves.
     */
    public void clearn()
    {
        mBeanList.clear();
    }

}
