/*
 * Lists channels from the EPG manager, in favorites mode narrowed to the channel ids stored for
 * one group in the shared favorite-list store. loadChannels builds the filtered list and sets
 * filterActive only when at least one channel matched; getCount, getItem and getView read the
 * filtered list while filterActive is true and the full list otherwise. An optional ItemDecorator
 * decides per row whether and how the select image is drawn; without one that image is hidden.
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

import hundred.app.cloudtvbox.database.FavoriteListHelper;
import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.util.GlobalApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FavoriteChannelAdapter extends BaseAdapter
{
	private Context context;
	private List channels;
	private List filteredChannels;
	private ItemDecorator decorator;
	private int selectedPosition;
	private boolean highlightEnabled;
	/**
	 * True only while filteredChannels holds at least one matched channel; chooses which list rows
	 * come from.
	 */
	private boolean filterActive;
	/**
	 * Mode and group kept for reload.
	 */
	private boolean useFavorites;
	private int groupId;
	
	public FavoriteChannelAdapter(Context context, boolean useFavorites, int groupId, ItemDecorator decorator)
	{
		this.context = context;
		this.decorator = decorator;
		selectedPosition = -1;
		highlightEnabled = false;
		filterActive = false;
				
		this.useFavorites = useFavorites;
		this.groupId = groupId;		
		loadChannels(useFavorites, groupId);
	}
	
	/**
	 * Rebuilds with the mode and group last used, so changes to the stored favorites show after
	 * this call.
	 */
	public void reload()
	{
		loadChannels(useFavorites, groupId);
	}
	
	public void setSelectedPosition(int position)
	{
		if (position != selectedPosition)
		{
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * No redraw here; the change shows with the next notify, such as a selection change.
	 */
	public void setHighlightEnabled(boolean enabled)
	{
		this.highlightEnabled = enabled;
	}
	
	/**
	 * groupId is stored only in favorites mode, where a null group set keeps an earlier filtered
	 * list as it was. Outside favorites mode all channels are shown.
	 */
	public void loadChannels(boolean favorites, int groupId)
	{
		if (favorites)
		{
			this.groupId = groupId;
			channels = EpgManager.getInstance(context).getChannels();
		
			Set set = FavoriteListHelper.getInstance(context).getChannelIds(groupId);

			// The same holds when the channel list is null: filteredChannels and filterActive are
			// left as they were.
			if (channels != null && set != null)
			{
				if (filteredChannels == null)
				{
					filteredChannels = new ArrayList();
				}
				else
				{
					filteredChannels.clear();
				}
				// Reset before the loop so a group whose ids match no channel falls back to
				// showing every channel. Example: channels 1 to 10 with a group set {5} show one
				// row; a set {42} shows all ten.
				filterActive = false;
				
				for (Iterator ir = channels.iterator(); ir.hasNext();) {
					Channel channel = (Channel)ir.next();
					
					if (set.contains(channel.getId()))
					{
						filteredChannels.add(channel);
						filterActive = true;
					}				
				}
			}
		}
		else
		{
			channels = EpgManager.getInstance(context).getChannels();
			// The filtered list is kept but ignored while filterActive is false.
			filterActive = false;
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return filterActive ? filteredChannels.size() : (channels == null ? 0 : channels.size());
	}

	@Override
	public Object getItem(int position) {
		return filterActive ? filteredChannels.get(position) : (channels == null ? null : channels.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder viewHolder = null;
		
		if (convertView == null) 
		{
			viewHolder = new FavoriteViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.view_channelitem, null);	
			convertView.setLayoutParams(new AbsListView.LayoutParams((int) (300.0F * GlobalApplication.getScaleX()), (int) (80.0F * GlobalApplication.getScaleY())));
			
			viewHolder.setNumberView(convertView.findViewById(R.id.tv_channelnum));
			viewHolder.setNameView(convertView.findViewById(R.id.tv_channelname));
			viewHolder.setSelectView(convertView.findViewById(R.id.img_selectnum));
			
			GlobalApplication.scaleSize(viewHolder.getNumberView(), 70, 80);
			GlobalApplication.scaleMargins(viewHolder.getNameView(), 10, 0, 0, 0);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (FavoriteViewHolder)convertView.getTag();
		}		
		
		Channel channel = filterActive ? (Channel)filteredChannels.get(position) : (Channel)channels.get(position);

		viewHolder.getNumberView().setText(String.format("%3d", channel.getId()));
		viewHolder.getNameView().setText(channel.getName());	

		if (selectedPosition == position && highlightEnabled)
		{
			viewHolder.getNumberView().setBackgroundResource(R.drawable.a02b);
			viewHolder.getNameView().setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackgroundResource(R.drawable.a01b);
		}
		else
		{
			viewHolder.getNumberView().setBackgroundResource(R.drawable.a02a);
			viewHolder.getNameView().setTextColor(context.getResources().getColor(R.color.black));
			convertView.setBackgroundResource(R.drawable.a01a);
		}	

		// With a decorator the select image is always visible and is either set by decorate or
		// reset to level 0. decorate receives the holder with the image level left from the
		// recycled row, so a decorator has to set the level itself.
		if (decorator != null)
		{
			viewHolder.getSelectView().setVisibility(View.VISIBLE);
					
			if (decorator.shouldDecorate(this, position))
			{				
				decorator.decorate(this, position, viewHolder);				
			}
			else
			{				
				viewHolder.getSelectView().setImageLevel(0);
			}
		}
		else
		{
			viewHolder.getSelectView().setVisibility(View.GONE);
		}	
		
		return convertView;
	}
}
