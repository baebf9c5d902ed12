/*
 * Lists channels from the EPG manager for one category, narrowed to the ids stored for that
 * category when any of them match a loaded channel. setCategory loads the full list, opens the
 * favorite store under a fixed key from toStoreKey and builds filteredChannels. getCount, getItem,
 * getView and findChannel all read filteredChannels while it has entries and fall back to the full
 * list otherwise. The selected row gets one of two highlighted styles, chosen by
 * setSelectionEnabled and setItemHighlight.
 */
package hundred.app.cloudtvbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.database.FavoriteChannelHelper;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.util.GlobalApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CategoryChannelAdapter extends BaseAdapter
{
	private Context context;
	private String group;
	private FavoriteChannelHelper channelStore;
	/**
	 * Full channel list from the EPG manager, reloaded by each setCategory call.
	 */
	private List channels;
	/**
	 * Channels whose ids are in the category's stored set, in the order of channels; created on
	 * first need and cleared in place afterwards, so an empty list means no filter is applied.
	 */
	private List filteredChannels;
	private int selectedPosition;
	private boolean selectionEnabled;
	/**
	 * Set through setItemHighlight; it is not reset when the selection moves, so the next selected
	 * row also gets the white-text style until it is cleared.
	 */
	private boolean favoriteHighlight;
	
	public CategoryChannelAdapter(Context context, String category)
	{
		this.context = context;
		this.group = category;
		selectedPosition = -1;
		selectionEnabled = false;
						
		setCategory(category);
	}
	
	/**
	 * Maps a category label from string resources to the fixed key the favorite store is opened
	 * with, so the stored key does not depend on the label text. A label matching none of the
	 * seven returns the key's initial value.
	 */
	private String toStoreKey(String category)
	{
		String key_category = "";
		
		if (category.equals(context.getString(R.string.all)))
		{
			key_category = "All";
		}
		else if (category.equals(context.getString(R.string.complex)))
		{
			key_category = "Complex";
		}
		else if (category.equals(context.getString(R.string.movie)))
		{
			key_category = "Movie";
		}
		else if (category.equals(context.getString(R.string.news)))
		{
			key_category = "News";
		}
		else if (category.equals(context.getString(R.string.sports_leisure)))
		{
			key_category = "SportsLeisure";
		}
		else if (category.equals(context.getString(R.string.custom1)))
		{
			key_category = "Custom1";
		}
		else if (category.equals(context.getString(R.string.custom2)))
		{
			key_category = "Custom2";
		}
		
		return key_category;
	}
	
	/**
	 * Redraws only when the position changes, so repeated calls with the same row cost nothing.
	 */
	public void setSelectedPosition(int position)
	{
		if (selectedPosition != position)
		{
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Ignored unless position is the row already selected, so setSelectedPosition has to come
	 * first.
	 */
	public void setItemHighlight(int position, boolean enabled)
	{
		if (selectedPosition == position)
		{
			favoriteHighlight = enabled;
			notifyDataSetChanged();			
		}
	}
	
	/**
	 * Makes no notifyDataSetChanged call, so the list shows the new data only at the next notify,
	 * for example from setSelectedPosition with a new row.
	 */
	public void setCategory(String category)
	{
		if (channelStore != null)
		{
			channelStore = null;
		}
		
		channels = EpgManager.getInstance(context).getChannels();
		channelStore = new FavoriteChannelHelper(context, toStoreKey(category));
		// When the set is empty, an earlier filter is cleared, so every channel is shown.
		Set set = channelStore.getChannelIds();
		
		// Example: channels with ids 1, 2, 3 and a stored set {2, 9} give a filtered list of [2]
		// and a count of 1; a set of {9} matches nothing, the filtered list stays empty and all
		// three channels are shown.
		if (channels != null && set != null && set.size() > 0)
		{
			if (filteredChannels == null)
			{
				filteredChannels = new ArrayList();
			}
			else
			{
				filteredChannels.clear();
			}
			
			for (Iterator ir = channels.iterator(); ir.hasNext();) {
				Channel channel = (Channel)ir.next();
				
				if (set.contains(channel.getId()))
				{
					filteredChannels.add(channel);
				}				
			}						
		}
		else if (filteredChannels != null)
		{
			filteredChannels.clear();
		}
	}
	
	/**
	 * Takes effect at the next redraw, since no notify call is made here.
	 */
	public void setSelectionEnabled(boolean enabled)
	{
		selectionEnabled = enabled;
	}
	
	/**
	 * Searches only the filtered list while it has entries, so an id present in the full list but
	 * outside the filter returns null; returns null too when both lists are empty.
	 */
	public Channel findChannel(int channelId)
	{	    
		Channel channel = null;
		
		if (filteredChannels != null && filteredChannels.size() > 0) {
						
			for (Iterator ir = filteredChannels.iterator(); ir.hasNext();) {
				channel = (Channel)ir.next();
				
				if (channel.getId() == channelId)
				{
					return channel;
				}
			}
		}
		else if (channels != null && channels.size() > 0)
		{
			for (Iterator ir = channels.iterator(); ir.hasNext();) {
				channel = (Channel)ir.next();
				
				if (channel.getId() == channelId)
				{
					return channel;
				}
			}			
		}
		
		return null;
	}
	
	@Override
	public int getCount() {				
		return (filteredChannels != null && filteredChannels.size() > 0) ? filteredChannels.size() : (channels != null && channels.size() > 0) ? channels.size() : 0;		
	}

	@Override
	public Object getItem(int position) {
		return (filteredChannels != null && filteredChannels.size() > 0) ? filteredChannels.get(position) : (channels != null && channels.size() > 0 ? channels.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder viewHolder = null;
		
        if (convertView == null) {						
			// A new row is inflated only when there is no view to recycle; recycled rows carry
			// their holder in the tag.
			viewHolder = new CategoryViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.view_channelitem, null);	
			// Row size is 300 by 90 scaled by the screen factors; with a horizontal factor of 1.5
			// the width is 450 pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams((int) (300.0F * GlobalApplication.getScaleX()), (int) (90.0F * GlobalApplication.getScaleY())));
			
			viewHolder.setNumberView(convertView.findViewById(R.id.tv_channelnum));
			viewHolder.setNameView(convertView.findViewById(R.id.tv_channelname));
			viewHolder.setSelectView(convertView.findViewById(R.id.img_selectnum));
			
			GlobalApplication.scaleSize(viewHolder.getNumberView(), 80, 90);
			GlobalApplication.scaleMargins(viewHolder.getNameView(), 10, 0, 0, 0);
			convertView.setTag(viewHolder);
		}	
		else
		{
			viewHolder = (CategoryViewHolder)convertView.getTag();
		}
				
		Channel channel = (filteredChannels != null && filteredChannels.size() > 0) ? (Channel)filteredChannels.get(position) : (Channel)channels.get(position);
		// Pads the id to three characters, so 7 shows as "  7"; ids of four or more digits are not
		// cut.
		viewHolder.getNumberView().setText(String.format("%3d", channel.getId()));		
		viewHolder.getNameView().setText(channel.getName());	
				
		// Three styles: selected with favorite highlight, selected only, and normal. Every branch
		// sets all colors and backgrounds because a recycled row keeps whatever the last row set.
		if (position == selectedPosition && selectionEnabled && favoriteHighlight)
		{
			viewHolder.getNumberView().setBackgroundResource(R.drawable.a02c);
			viewHolder.getNumberView().setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.getNameView().setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackgroundResource(R.drawable.a01b);
		}
		else if (position == selectedPosition && selectionEnabled)
		{
			viewHolder.getNumberView().setBackgroundResource(R.drawable.a02b);
			viewHolder.getNumberView().setTextColor(context.getResources().getColor(R.color.darkseagreen2));
			viewHolder.getNameView().setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackgroundResource(R.drawable.a01b);
		}
		else
		{																	
			viewHolder.getNumberView().setBackgroundResource(R.drawable.a02a);
			viewHolder.getNumberView().setTextColor(context.getResources().getColor(R.color.iptvchannelnumcolor));
			viewHolder.getNameView().setTextColor(context.getResources().getColor(R.color.black));
			convertView.setBackgroundResource(R.drawable.a01);
		}
		
		return convertView; 
	}
}
