/*
 * Shows the programs of one channel from the EPG manager as list rows. A null program list yields
 * a single loading row with a spinner, an empty list a single no-data row, and otherwise one row
 * per program with its start time, name, selection background and a marker on the program whose id
 * matches currentProgram. getCount sets the loading and empty flags that getView reads, so rows
 * depend on the count having been taken first.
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

import hundred.app.cloudtvbox.epg.EpgManager;
import hundred.app.cloudtvbox.model.Program;
import hundred.app.cloudtvbox.util.GlobalApplication;
import hundred.app.cloudtvbox.widget.LoadingProgressBar;

import java.util.Date;
import java.util.List;

public class ProgramAdapter extends BaseAdapter
{
	private Context context;
	private List programs;
	private int selectedPosition;
	private Program currentProgram;
	private boolean loading;
	private boolean empty;
	private boolean highlightEnabled;
	/**
	 * Spinner of the loading row built most recently; kept so it can be stopped when replaced or
	 * through stopLoading.
	 */
	private LoadingProgressBar loadingBar;
	
	public ProgramAdapter(Context context, List programs)
	{
		this.context = context;
		this.programs = programs;
		selectedPosition = -1;
		currentProgram = null;
		loading = false;
		empty = false;
	}
	
	public void stopLoading()
	{
		if (loadingBar != null)
		{
			loadingBar.stop();
		}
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
	 * Matched by id in getView, so a different Program object with the same id is still marked.
	 */
	public void setCurrentProgram(Program program)
	{
		currentProgram = program;
		notifyDataSetChanged();
	}
	
	/**
	 * No redraw here; takes effect at the next notify.
	 */
	public void setHighlightEnabled(boolean enabled)
	{
		this.highlightEnabled = enabled;
	}
	
	/**
	 * Replaces the list without notifying, so rows change only at the next notify, for example
	 * from setCurrentProgram. A null result from the manager brings back the loading row.
	 */
	public void loadPrograms(int channelId)
	{
		programs = EpgManager.getInstance(context).getPrograms(channelId);
	}
	
	@Override
	public int getCount() {
		// Starts at 1 so the loading and empty states each get their single placeholder row.
		int count = 1;
		
		if (programs == null)
		{
			loading = true;
			empty = false;		
		}
		else if (programs.size() == 0)
		{
			loading = false;
			empty = true;
		}
		else
		{
			loading = false;
			empty = false;
			count = programs.size();
		}		
						
		return count;
	}

	@Override
	public Object getItem(int position) {		
		// Returns null for the loading row's position.
		return programs != null ? programs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (loading)
		{
			// The loading row is inflated fresh on every draw and its spinner started each time;
			// the spinner built before is stopped first.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_loadingitem, null);			
			convertView.setLayoutParams(new AbsListView.LayoutParams((int) (GlobalApplication.getScaleX() * 980.0F), (int) (GlobalApplication.getScaleY() * 162.0F)));						

			if (loadingBar != null)
			{
				loadingBar.stop();
			}
			
			loadingBar = convertView.findViewById(R.id.lpb_loading);			
			TextView textView = convertView.findViewById(R.id.tv_loading);			
			loadingBar.start();
			
			GlobalApplication.scaleSize(loadingBar, 70, 70);
			GlobalApplication.scaleMargins(textView, 20, 0, 0, 0);
		}
		else if (empty)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_noprogramdata, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams((int) (GlobalApplication.getScaleX() * 980.0F), (int) (GlobalApplication.getScaleY() * 162.0F)));	
		}
		else
		{
			// Loading and no-data rows carry no tag, so a recycled one is replaced by a new
			// program row rather than cast to the holder.
			if (convertView == null || convertView.getTag() == null)
			{
				holder = new ViewHolder(this);
				convertView = LayoutInflater.from(context).inflate(R.layout.view_programitem, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) (GlobalApplication.getScaleX() * 980.0F), (int) (52.0F * GlobalApplication.getScaleY())));	
								
				holder.setTitleView(convertView.findViewById(R.id.tv_programtime));
				holder.setSubtitleView(convertView.findViewById(R.id.tv_programname));
				holder.setIconView(convertView.findViewById(R.id.img_currentprogram));
				
				GlobalApplication.scaleMargins(holder.getTitleView(), 10, 0, 0, 0);
				GlobalApplication.scaleMargins(holder.getSubtitleView(), 20, 0, 0, 0);
				GlobalApplication.scaleSize(holder.getIconView(), 62, 54);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Program program = (Program)programs.get(position);					
			Date date = program.getTime();
			
			// Hours and minutes come from the Date getters in the device's time zone, padded to
			// two digits: 7:05 shows as 07:05.
			holder.getTitleView().setText(String.format("%02d", date.getHours()) + ":" + String.format("%02d", date.getMinutes()));
			holder.getSubtitleView().setText(program.getName());
			
			if (selectedPosition == position && highlightEnabled)
			{											
				convertView.setBackgroundResource(R.drawable.a04b);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.a04a);
			}
			
			// Both branches set the icon's visibility so a recycled row does not keep the last
			// row's marker.
			if (currentProgram != null && currentProgram.getId() == program.getId())
			{	
				holder.getIconView().setVisibility(View.VISIBLE);
			}
			else
			{
				holder.getIconView().setVisibility(View.GONE);
			}			
		}
		
		return convertView;
	}
}
