/*
 * Lists the notification topics kept by LandingActivity, using the activity's own adapter, and
 * shows a no-topics message in place of the list when the activity's topicList is empty. The
 * action bar back arrow and the home menu item both lead to goToHome, which removes the fragment
 * and then sends a back press to the activity.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;

public class NotificationSettingFrag extends Fragment{

	
	private TextView tvNoTopicsFound;
	private ListView lvTopic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.notification_setting_frag, container,false);
		
		findID(v);
		((LandingActivity)getActivity()).app_title.setText("Notification Settings");
		((LandingActivity)getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
		
		((LandingActivity)getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
		
		lvTopic.setAdapter(((LandingActivity) getActivity()).adpterRouteTopic);
				
		// The choice is made once, at creation, so topics added or removed later do not swap the
		// list and the message.
		if (((LandingActivity) getActivity()).topicList.isEmpty()) {
			tvNoTopicsFound.setVisibility(View.VISIBLE);
			lvTopic.setVisibility(View.GONE);
		} else {
			tvNoTopicsFound.setVisibility(View.GONE);
			lvTopic.setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// android.R.id.home is the action bar's home or up button.
		case android.R.id.home:
			goToHome();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	
	void goToHome()
	{
		// The fragment is removed first, and the back press then lets the activity handle the rest
		// of the return.
		getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
		getActivity().onBackPressed();
	}
	
	void findID(View v)
	{
		lvTopic=(ListView)v.findViewById(R.id.lvTopic);
		tvNoTopicsFound=(TextView)v.findViewById(R.id.tvNoTopicsFound);
	}

}
