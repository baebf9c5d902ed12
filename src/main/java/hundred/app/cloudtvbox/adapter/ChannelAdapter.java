/*
 * Shows every channel from the EPG manager and marks, through the select image's level, those
 * chosen for one category, using a favorite store opened under a fixed key per category label.
 * setCategory opens the store and, when it holds no ids, seeds it by category: every channel for
 * the all category, channels whose property name equals the label for three others, and sports or
 * international channels for sports-and-leisure. refreshChannels redoes that seeding from scratch,
 * and setSelectedChannels replaces the stored ids with a caller's set. getView marks rows from the
 * stored ids, or by the same category rule when there are none.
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
import hundred.app.cloudtvbox.model.ChannelProperty;
import hundred.app.cloudtvbox.util.GlobalApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChannelAdapter extends BaseAdapter
{
	private Context context;
	private String category;
	private FavoriteChannelHelper channelStore;
	private List channels;
	private int selectedPosition;
	private boolean highlightEnabled = false;
	/**
	 * Ids read from the store; null or empty makes getView fall back to the category rule.
	 */
	private Set selectedIds;
	private ChannelListener listener;
	
	public ChannelAdapter(Context context, String category, ChannelListener listener)
	{
		this.context = context;
		this.category = category;
		this.listener = listener;
		selectedPosition = -1;
		setCategory(category);
	}
	
	/**
	 * Wipes the stored ids and reseeds them with the category defaults, discarding any custom
	 * choice. Custom categories match no rule, so nothing is added back for them.
	 */
	public void refreshChannels()
	{
		// With no channel list loaded there are no defaults, and the stored set stays as it is.
		if (channels == null)
		{
			return;
		}
		channelStore.clearFavorites();
		if (selectedIds != null)
		{
			selectedIds = null;
		}
		for (Iterator ir = channels.iterator(); ir.hasNext();) {
			Channel channel = (Channel) ir.next();
			ChannelProperty property = channel.getProperty();
			
			if (category.equals(context.getString(R.string.all)))
			{
				channelStore.addFavorite(channel.getId(), channel.getName());
			}
			else if (category.equals(context.getString(R.string.complex)) ||
					category.equals(context.getString(R.string.movie)) ||
					category.equals(context.getString(R.string.news)))
			{
				// Compares the channel's property name with the label text itself, so these three
				// categories depend on property names using the same text as the string resources.
				if (property.getName().equals(category))
				{
					channelStore.addFavorite(channel.getId(), channel.getName());
				}
			}
			else if (category.equals(context.getString(R.string.sports_leisure)))
			{
				// The sports-and-leisure category collects two property names: sports and
				// international.
				if (property.getName().equals(context.getString(R.string.sports)) ||
						property.getName().equals(context.getString(R.string.international)))
				{
					channelStore.addFavorite(channel.getId(), channel.getName());
				}				
			}					
		}	
		
		// Always true: no category equals both custom names
		if (!category.equals(context.getString(R.string.custom1)) ||
				!category.equals(context.getString(R.string.custom2)))
		{
			selectedIds = channelStore.getChannelIds();
		}
		
		notifyDataSetChanged();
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
	 * Picks the stored set by category label. A label matching none of the seven leaves
	 * channelStore null, and later calls that use it will throw.
	 */
	public void setCategory(String category)
	{
		this.category = category;
		
		if (channelStore != null)
		{
			channelStore = null;
		}
		
		if (selectedIds != null)
		{
			selectedIds = null;
		}
		
		// Loaded before the store is chosen so the seeding below can walk it.
		channels = EpgManager.getInstance(context).getChannels();
		
		if (category.equals(context.getString(R.string.all)))
		{
			channelStore = new FavoriteChannelHelper(context, "All");
		}
		else if (category.equals(context.getString(R.string.complex)))
		{
			channelStore = new FavoriteChannelHelper(context, "Complex");
		}
		else if (category.equals(context.getString(R.string.movie)))
		{
			channelStore = new FavoriteChannelHelper(context, "Movie");
		}
		else if (category.equals(context.getString(R.string.news)))
		{
			channelStore = new FavoriteChannelHelper(context, "News");
		}
		else if (category.equals(context.getString(R.string.sports_leisure)))
		{
			channelStore = new FavoriteChannelHelper(context, "SportsLeisure");
		}
		else if (category.equals(context.getString(R.string.custom1)))
		{
			channelStore = new FavoriteChannelHelper(context, "Custom1");
		}
		else if (category.equals(context.getString(R.string.custom2)))
		{
			channelStore = new FavoriteChannelHelper(context, "Custom2");
		}			
				
		// Read before seeding and not read again, so after seeding an empty store selectedIds
		// stays empty and getView marks rows by the category rule, which picks the same channels
		// that were just stored.
		if (channelStore != null)
		{
			selectedIds = channelStore.getChannelIds();
		}
												
		// Without a channel list nothing is seeded, even when the store is empty.
		if (channels == null)
		{
			// do nothing			
		}
		else if (selectedIds == null || selectedIds.size() == 0)
		{
			// Custom categories have no branch here, so an empty custom store stays empty.
			if (category.equals(context.getString(R.string.all)))
			{
				for (Iterator ir = channels.iterator(); ir.hasNext();) {
					Channel channel = (Channel) ir.next();
					channelStore.addFavorite(channel.getId(), channel.getName());
				}
			}
			else if (category.equals(context.getString(R.string.complex)) ||
				category.equals(context.getString(R.string.movie)) ||
				category.equals(context.getString(R.string.news)))
			{
				for (Iterator ir = channels.iterator(); ir.hasNext();) {
					Channel channel = (Channel) ir.next();
					ChannelProperty property = channel.getProperty();

					if (property.getName().equals(category))
					{
						channelStore.addFavorite(channel.getId(), channel.getName());
					}									
				}				
			}
			else if (category.equals(context.getString(R.string.sports_leisure)))
			{				
				for (Iterator ir = channels.iterator(); ir.hasNext();) {
					Channel channel = (Channel) ir.next();					
					ChannelProperty property = channel.getProperty();

					if (property.getName().equals(context.getString(R.string.sports)) ||
							property.getName().equals(context.getString(R.string.international)))
					{
						channelStore.addFavorite(channel.getId(), channel.getName());
					}
				}	
			}		
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Writes to the store, in channel order, only those ids of channelIds that belong to a loaded
	 * channel, yet keeps channelIds itself as selectedIds for drawing. For example, with channels
	 * 1 to 5 and a set {2, 8}, only channel 2 is stored while getView still checks against {2, 8}.
	 * The caller's set object is held by reference, so later changes to it show at the next
	 * redraw; channels, channelStore and channelIds must be non-null.
	 */
	public void setSelectedChannels(Set channelIds)
	{
		if (selectedIds != null)
		{
			selectedIds = null;
		}
		
		selectedIds = channelIds;
		channelStore.clearFavorites();
		
		for (Iterator ir = channels.iterator(); ir.hasNext();) {
			Channel channel = (Channel)ir.next();
		
			if (selectedIds.contains(channel.getId()))
			{
				channelStore.addFavorite(channel.getId(), channel.getName());				
			}		
		}	
		
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws at once.
	 */
	public void setHighlightEnabled(boolean highlightEnabled)
	{
		this.highlightEnabled = highlightEnabled;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Counts every channel; the category only changes the marks, not which rows appear.
		return channels == null ? 0 : channels.size();
	}
	
	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChannelViewHolder viewHolder = null;		
		
		if (convertView == null)
		{
			viewHolder = new ChannelViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.view_channelitem, null);
			// Rows here are 80 units tall before scaling, against 90 in CategoryChannelAdapter.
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
			viewHolder = (ChannelViewHolder)convertView.getTag();
		}
		
		// Made visible on each redraw, since every row shows a mark state.
		viewHolder.getSelectView().setVisibility(View.VISIBLE);

		Channel channel = (Channel)channels.get(position);
		ChannelProperty property = channel.getProperty();

		viewHolder.getNumberView().setText(String.format("%3d", channel.getId()));
		viewHolder.getNameView().setText(channel.getName());
		
		// Both branches set the number background, name color and row background so a recycled row
		// does not keep the previous row's highlight.
		if (highlightEnabled && position == selectedPosition)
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
		
		// Reset first so a recycled row's old mark does not carry over; level 5 marks a chosen
		// channel.
		viewHolder.getSelectView().setImageLevel(0);
		
		// With no stored ids, marks follow the same category rule setCategory uses to seed the
		// store.
		if (selectedIds == null || selectedIds.size() == 0)
		{
			if (category.equals(context.getString(R.string.all)))
			{
				viewHolder.getSelectView().setImageLevel(5);
			}
			else if (category.equals(context.getString(R.string.complex)) ||
					category.equals(context.getString(R.string.movie)) ||
					category.equals(context.getString(R.string.news)))
			{				
				if (property.getName().equals(category))
				{
					viewHolder.getSelectView().setImageLevel(5);
				}					
			}
			else if (category.equals(context.getString(R.string.sports_leisure)))
			{
				if (property.getName().equals(context.getString(R.string.sports)) ||
						property.getName().equals(context.getString(R.string.international)))
				{
					viewHolder.getSelectView().setImageLevel(5);
				}					
			}					
		}
		else
		{			
			if (selectedIds.contains(channel.getId()))
			{
				viewHolder.getSelectView().setImageLevel(5);
			}							
		}		
		
		return convertView;
	}
}
