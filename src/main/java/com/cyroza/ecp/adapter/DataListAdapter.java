/*
 * Filterable ListView adapter for report rows with up to seven text columns, c1 to c7. Column
 * visibility comes from a map that ViewCfgBuilder builds once from the header, keyed "c1" to "c7".
 * A row counts as a summary row when c1 is "合计" or "汇总", or c2 is "汇总". Summary rows are drawn red
 * and bold. notifyDataSetChanged moves the first summary row to position 0, and isEnabled blocks
 * clicks on summary rows unless merge-row clicks are enabled. When the header's c1 is "排名", the
 * first column shows a rank instead of data. The filter keeps rows whose c1 contains the keyword,
 * and it works on a snapshot of the list taken the first time it filters.
 */
package com.cyroza.ecp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyroza.baseapp.entity.YbdwHead;
import com.cyroza.baseapp.entity.YbdwReport;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.HeadViewConfig;
import com.cyroza.ecp.presenter.ViewCfgBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * @Description 数据列表Adapter
 */
public class DataListAdapter extends BaseAdapter implements Filterable {

	protected LayoutInflater mInflater;
	/**
	 * May be null. The constructor removes leading nulls from it in place, which changes the
	 * caller's list.
	 */
	protected List<YbdwReport> list;
	protected Context context;
	protected YbdwHead headData;
	/**
	 * Keyed "c1" to "c7"; getView reads all seven keys and uses each result directly, so the
	 * builder must supply every key.
	 */
	protected Map<String, HeadViewConfig> mViewCfgList;
	
	/**
	 * Created lazily by getFilter. clearFilter drops it, so the next getFilter builds a new filter
	 * that takes a fresh snapshot.
	 */
	private SearchFilter mFilter;
	
    /**
     * While false, summary rows report themselves disabled in isEnabled.
     */
    private boolean isEnableMergeDataClick=false;
    
    public DataListAdapter(Context context,
    		List<YbdwReport> list, YbdwHead headData) {
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        if(list != null){
        	//去掉空数据
        	while (list.size() > 0 && list.get(0) == null) {
        		list.remove(0);
			}
        }
        
        this.headData = headData;
        // Built once here from headData; nothing rebuilds it later.
        mViewCfgList = new ViewCfgBuilder(context, headData).build();
    }
    public void setEnableMergeDataClick(boolean enableMergeDataClick) {
		isEnableMergeDataClick = enableMergeDataClick;
	}

	public List<YbdwReport> getList() {
		return list;
	}

	/**
	 * Does not notify. The caller must call notifyDataSetChanged, which also moves the summary row
	 * to the front.
	 */
	public void setList(ArrayList<YbdwReport> list) {
		this.list = list;
	}

	@Override
    public int getCount() {
		return list == null ? 0 : list.size();
    }

    @Override
    public YbdwReport getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
    	ViewHolder holder;
    	if(v==null){
            v = mInflater.inflate(R.layout.ybdw_list_item, null);
    		holder = new ViewHolder();
    		x.view().inject(holder, v);
    		v.setTag(holder);
    	}else{
    		holder = (ViewHolder) v.getTag();
    	}
    	YbdwReport data = getItem(pos);
    	
    	HeadViewConfig cfg = mViewCfgList.get("c1");
    	holder.text1.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	// Rank example: if row 0 is a disabled summary row, row 0 shows nothing and row 3 shows
    	// "3"; otherwise row 3 shows "4". With merge clicks enabled, isEnabled(0) is true even for
    	// a summary row, so that row gets "1".
    	if("排名".equals(headData.getC1())){//首行为汇总行时不显示排名
    		if (isEnabled(0) == false) {
				if(pos > 0){
					holder.text1.setText(String.valueOf(pos));
				}else{
					holder.text1.setText("");
				}
			}else{
				holder.text1.setText(String.valueOf(pos+1));
			}
    	}else{
    		holder.text1.setText(data.getC1());
    	}
    	
    	// Visibility is set again on every bind because a recycled row may have been bound under
    	// other settings.
    	cfg = mViewCfgList.get("c2");
    	holder.text2.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text2.setText(data.getC2());
    	cfg =  mViewCfgList.get("c3");
    	holder.text3.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text3.setText(data.getC3());
    	cfg =  mViewCfgList.get("c4");
    	holder.text4.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text4.setText(data.getC4());
    	cfg =  mViewCfgList.get("c5");
    	holder.text5.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text5.setText(data.getC5());
    	cfg =  mViewCfgList.get("c6");
    	holder.text6.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text6.setText(data.getC6());
    	cfg =  mViewCfgList.get("c7");
    	holder.text7.setVisibility(cfg.isValid ? View.VISIBLE : View.GONE);
    	holder.text7.setText(data.getC7());

    	// Uses the same summary test as isEnabled and notifyDataSetChanged; changing it here alone
    	// would make rows that look like summaries still clickable, or the reverse.
    	if(("汇总".equals(data.getC1()) || "汇总".equals(data.getC2()) || "合计".equals(data.getC1()))){//红色字体
    		holder.text1.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text2.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text3.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text4.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text5.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text6.setTextColor(context.getResources().getColor(R.color.red));
    		holder.text7.setTextColor(context.getResources().getColor(R.color.red));
    		
    		//加粗字体
    		holder.text1.getPaint().setFakeBoldText(true);
    		holder.text2.getPaint().setFakeBoldText(true);
    		holder.text3.getPaint().setFakeBoldText(true);
    		holder.text4.getPaint().setFakeBoldText(true);
    		holder.text5.getPaint().setFakeBoldText(true);
    		holder.text6.getPaint().setFakeBoldText(true);
    		holder.text7.getPaint().setFakeBoldText(true);
    		
    	}else{//黑色常规字体
    		// Colour and bold are reset here as well, because a recycled view may have shown a
    		// summary row before.
    		holder.text1.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text2.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text3.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text4.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text5.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text6.setTextColor(context.getResources().getColor(R.color.black));
    		holder.text7.setTextColor(context.getResources().getColor(R.color.black));
    		
    		//常规字体
    		holder.text1.getPaint().setFakeBoldText(false);
    		holder.text2.getPaint().setFakeBoldText(false);
    		holder.text3.getPaint().setFakeBoldText(false);
    		holder.text4.getPaint().setFakeBoldText(false);
    		holder.text5.getPaint().setFakeBoldText(false);
    		holder.text6.getPaint().setFakeBoldText(false);
    		holder.text7.getPaint().setFakeBoldText(false);
    	}

        return v;
    }

    @Override
	public boolean isEnabled(int position) {
		// When merge clicks are enabled, summary rows fall through to the default, which is
		// enabled.
		if(isEnableMergeDataClick == false){
	    	YbdwReport data = getItem(position);
			if("合计".equals(data.getC1()) || "汇总".equals(data.getC1()) || "汇总".equals(data.getC2())){
				return false;
			}
		}
		return super.isEnabled(position);
	}

    @Override
	public void notifyDataSetChanged() {
    	// Only the first summary row found is moved; any later ones stay where they are.
    	YbdwReport hzData = null;
    	//检测是否有"汇总"'"合计"节点，提前，放在第一行
    	for (int i = 0; i < getCount() ; i++) {
    		YbdwReport yr = getItem(i);
    		if("合计".equals(yr.getC1()) || "汇总".equals(yr.getC1()) || "汇总".equals(yr.getC2())){
    			hzData = yr;
    			break;
    		}
		}

    	if(list != null && hzData != null){//置于第一位
    		// remove uses equals and takes out the first matching element; the list must be
    		// modifiable.
    		list.remove(hzData);
    		list.add(0, hzData);
    	}
    	super.notifyDataSetChanged();
	}

	static class ViewHolder{
    	@ViewInject(R.id.c1)
    	TextView text1;
    	@ViewInject(R.id.c2)
    	TextView text2;
    	@ViewInject(R.id.c3)
    	TextView text3;
    	@ViewInject(R.id.c4)
    	TextView text4;
    	@ViewInject(R.id.c5)
    	TextView text5;
    	@ViewInject(R.id.c6)
    	TextView text6;
    	@ViewInject(R.id.c7)
    	TextView text7;
    }
	
	/**
	 * Drops the filter along with its snapshot; list keeps whatever filtered result it holds now.
	 */
	public void clearFilter(){
		mFilter = null;
	}
	
	@Override
	public Filter getFilter() {
		if(mFilter == null){
			mFilter = new SearchFilter();
		}
		return mFilter;
	}
	
	class SearchFilter extends Filter{
		/**
		 * Filled on the first performFiltering and reused for every later keyword, so rows added
		 * afterwards are not searched until clearFilter.
		 */
		List<YbdwReport> originalData = null;
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (originalData == null) {
				// Performs the copy on the filter's worker thread, reading the adapter's current
				// list.
				originalData = new ArrayList<YbdwReport>(list);
			}
			// An empty constraint returns the snapshot object itself. publishResults then makes
			// that snapshot the live list, and later reordering changes the snapshot too.
			if (TextUtils.isEmpty(constraint)) {
				results.values = originalData;
			} else {
				// Both sides are trimmed or lowercased with Locale.US, so "AB " matches a c1 of
				// "xabc". A summary row survives only if its own c1 matches.
				String keyword = constraint.toString().trim().toLowerCase(Locale.US);
				List<YbdwReport> list = new ArrayList<YbdwReport>();
				for (YbdwReport data : originalData) {
					if(data.getC1().toLowerCase(Locale.US).contains(keyword)){
						list.add(data);
					}
					// Set inside the loop. With an empty snapshot and a keyword, values stays
					// null, and getCount treats a null list as zero rows.
					results.values = list;
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and replaces the live list. The notify that follows puts the
			// first matching summary row at the top.
			DataListAdapter.this.list = (ArrayList<YbdwReport>)results.values;
			DataListAdapter.this.notifyDataSetChanged();
		}
	}
}
