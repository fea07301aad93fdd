/*
 * Shows an image ad dialog for either a notification item or a promotion, taking its link and
 * image URLs from preferences chosen by DialogType. Tapping the image or the label opens the link
 * with an ACTION_VIEW intent when one is stored, and otherwise just closes the dialog. The image
 * appears only if it is already in the info image cache. On dismiss it records that the item was
 * shown, and hasNewPromotion reads that record to decide whether the item is still new.
 */
package jp.co.pelnovia.oreda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.panda.ilibrary.async.GImageDownloader;
import jp.panda.ilibrary.dialog.GImageInfoDialog;
import jp.panda.ilibrary.innerlib.GLibPreferences;

public class LaunchAdDialog extends Dialog{
	
	private String linkUrl;
	private String imageUrl;
	private DialogType dialogType;
	
	public enum DialogType {
		Gcm,
		Promotion,
	}
			
	public LaunchAdDialog(Context context, DialogType dialogType) {
		super(context);
		
		this.dialogType = dialogType;
		
		// A ColorDrawable of 0 is fully transparent, so only the layout's own content is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.r_view_info_dialog_image);
		
		GLibPreferences pref = new GLibPreferences(getContext());
		
		// Both URLs default to empty, so a missing preference leaves the dialog close-only.
		switch(this.dialogType) {
		case Gcm:
			linkUrl = pref.getPreferencesStr("pre_key_local_notification_url", "");
			imageUrl = pref.getPreferencesStr("pre_key_local_notification_image_url", "");
			break;
		case Promotion:
			linkUrl = pref.getPreferencesStr("pre_key_promotion_url", "");
			imageUrl = pref.getPreferencesStr("pre_key_promotion_image_url", "");
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		View iv = findViewById(R.id.ivCancel);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// Back presses and outside taps do not close it, so the cancel icon or the shared listener
		// must call dismiss().
		setCancelable(false);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(linkUrl)){
					dismiss();
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
					// NEW_TASK is required because the dialog's context may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					dismiss();
				}
			}
		};
		
		TextView tv = (TextView)findViewById(R.id.tvLook);
		String label;		
		
		// Both types read the promotion label key. An empty link always shows the fixed close text
		// instead.
		if(TextUtils.isEmpty(linkUrl)){
			label = "閉じる";
		}else{
			label = pref.getPreferencesStr("pre_key_promotion_label", "もっと見る");
		}
		tv.setText(label);
		tv.setOnClickListener(listener);
				
		ImageView ivInfoImage = (ImageView)findViewById(R.id.ivInfoImage);				
		ivInfoImage.setOnClickListener(listener);
				
		// Only the cache is consulted here; when nothing is cached, the image view keeps its
		// layout default.
		GImageDownloader gImageDownloader = new GImageDownloader(getContext(), null, 1, imageUrl);
		gImageDownloader.SetRegDirPath(GImageInfoDialog.getInfoImagePath(getContext()));
		
		if(GImageDownloader.IsCacheExist(getContext(), imageUrl, 1, false, GImageInfoDialog.getInfoImagePath(getContext()))) {
			Bitmap bmp = gImageDownloader.GetImageCache(getContext(), imageUrl, 1, false, -1);
			ivInfoImage.setImageBitmap(bmp);
		}
		
		// Dismissal marks the current item as shown, so hasNewPromotion then returns false for it.
		setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GLibPreferences pref = new GLibPreferences(getContext());
				switch(dialogType) {
				case Gcm:
					pref.setPreferencesBoolean("pre_key_info_dialog_disp_flag", false);
					break;
				case Promotion:
					// A missing id reads as 0, so that id is the one marked as shown.
					int promotionId = pref.getPreferencesInt("pre_key_promotion_id", 0);
					pref.setDipsEndPromotionID(promotionId, true);
					break;
				}            	
			}
		});
	}
	
	/**
	 * Reads preferences afresh rather than the fields. Gcm is new only when its image URL is
	 * non-empty and the flag is stored true, since it defaults to false. Promotion is new when its
	 * image URL is non-empty and the stored id has not been marked as shown.
	 */
	public boolean hasNewPromotion() {
		boolean ret = false;
		GLibPreferences pref = new GLibPreferences(getContext());
		
		switch(dialogType) {
		case Gcm:
			String gcmImageUrl = pref.getPreferencesStr("pre_key_local_notification_image_url", "");
			if(!gcmImageUrl.isEmpty()) {
				ret = pref.getPreferencesBoolean("pre_key_info_dialog_disp_flag", false);
			}
			break;
		case Promotion:
			String infoImageUrl = pref.getPreferencesStr("pre_key_promotion_image_url", "");
			if(!infoImageUrl.isEmpty()) {
				int promotionId = pref.getPreferencesInt("pre_key_promotion_id", 0);				
				boolean dispEnd = pref.getDipsEndPromotionID(promotionId);
				if(dispEnd == false) {
					ret = true;
				}
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Uses the imageUrl loaded in the constructor, so the result reflects preferences at
	 * construction time. Both types use the same check.
	 */
	public boolean hasImageCache(Context context) {
		boolean ret = false;
		
		switch(dialogType) {
		case Gcm:
		case Promotion:
			ret = GImageDownloader.IsCacheExist(context, imageUrl, 1, false, GImageInfoDialog.getInfoImagePath(context));
			break;
		}
		
		return ret;
	}	
}
