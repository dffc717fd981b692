/*
 * Presents health measures as grid cells and launches the screen for the one the user taps. Two
 * fixed grids cover measures 0–4 and 5 onward. Two more grids show the user's common measures,
 * read from UserSession as a comma-separated list of measure codes. Every tap becomes a measure
 * index that startExamActivity turns into an Intent. Pausing or stopping sets needRefresh, so the
 * next onResume clears and rebuilds the common-measure grids from the stored string.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreMeasuresActivity extends BaseActivity {
	private static final String TAG = MoreMeasuresActivity.class.getSimpleName();
	private ListViewAdapter firstGridAdapter;
	private ListViewAdapter secondGridAdapter;
	private GridView customGrid;
	private GridView customOverflowGrid;
	private ListViewAdapter customOverflowAdapter;
	private UserSession storage;
	Context context;
	/**
	 * Maps a measure index from 0 to 11 to its screen, then finishes this one. For example, index
	 * 4 from any grid or tag opens BloodCreatinineActivity. Any other index leaves the intent
	 * null, so nothing starts and this screen stays open.
	 */
	public final void startExamActivity(int pos) {
		Intent intent = null;
		switch(pos){
		case 0:
			intent = new Intent(this,BloodPressureActivity.class);
			break;
		case 1:
			intent = new Intent(this, BloodGlucoseActivity.class);
			break;
		case 2:
			intent = new Intent(this, BodyFluidActivity.class);
			break;
		case 3:
			intent = new Intent(this, BodyTempActivity.class);
			break;
		case 4:
			intent = new Intent(this, BloodCreatinineActivity.class);
			break;
		case 5:
			intent = new Intent(this, BloodsedimentationActivity.class);
			break;
		case 6:
			intent = new Intent(this, BodyComplementC3Activity.class);
			break;
		case 7:
			intent = new Intent(this, BodyComplementC4Activity.class);
			break;
		case 8:
			intent = new Intent(this, BodyAnaActivity.class);
			break;
		case 9:
			intent = new Intent(this, BodyDropGreesActivity.class);
			break;
		case 10:
			intent = new Intent(this, BodyDsdnaActivity.class);
			break;
		case 11:
			intent = new Intent(this, BodyUnineproteinActivity.class);
			break;
		}
		if (intent != null){
			startActivity(intent);
			this.finish();
		}
			
	}
	/**
	 * Raw stored string of common-measure codes, reread in onCreate and whenever onResume
	 * rebuilds.
	 */
	private String customCodesText;
	/**
	 * The stored string split on commas; each element is a decimal measure index.
	 */
	private String[] customCodes;
	private List customCodeList = new ArrayList();
	private String[] otherNames;
	private String[] itemNames;
	private ListViewAdapter customAdapter;
	private List firstGridViews = new ArrayList();
	private List secondGridViews = new ArrayList();
	private GridView firstGrid = null;
	private GridView secondGrid = null;
	/**
	 * Starts false because onCreate has already built the common grids; onPause and onStop set it
	 * so that only a later onResume rebuilds them.
	 */
	private Boolean needRefresh = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setCenterTitle(R.string.title_add_meas_more_measures);
    	context = this;
    	storage = new UserSession(context);
    	// Read under the session's key prefix plus "custom". An empty value still splits into one
    	// empty element: "".split(",") gives [""], so customCodes.length is 1, not 0.
    	customCodesText = storage.getString(storage.getKeyPrefix()+"custom");
    	customCodes = customCodesText.split(",");
    	for (int i = 0; i<customCodes.length;i++){
    		String code = customCodes[i];
    		customCodeList.add(code);
    	}
        setContentView(R.layout.activity_more_measures);
        setRightText("设置常用");
        setRightBtnClickedListener(new RightTextClickListener(this));
        customGrid = (GridView) this.findViewById(R.id.custom_first);
        // The adapters wrap the cell lists declared near the end of the class. Field initializers
        // have created those lists before onCreate runs, and each later change to them is followed
        // by notifyDataSetChanged.
        customAdapter = new ListViewAdapter(customViews);
        customGrid.setAdapter(customAdapter);
        customOverflowGrid = (GridView) this.findViewById(R.id.custom_second);
        customOverflowAdapter = new ListViewAdapter(customOverflowViews);
        customOverflowGrid.setAdapter(customOverflowAdapter);
        firstGrid = (GridView) this.findViewById(R.id.first_layer_gridview);
        secondGrid = (GridView) this.findViewById(R.id.second_layer_gridview);
        // itemNames is indexed by measure code and labels both the first fixed grid and every
        // common-measure cell; otherNames labels the second fixed grid.
        itemNames = this.getResources().getStringArray(R.array.healthy_subtitle);
        otherNames = this.getResources().getStringArray(R.array.healthy_subtitle_two);
        //初始化第一层底端grid
        for(int i=0;i<5;i++){
        	// Cell i of the first fixed grid uses image i and label i, matching measure index i in
        	// startExamActivity.
        	View view = LayoutInflater.from(this).inflate(R.layout.item_gridview, null);
            ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
            ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
            // The red marker view is hidden on every cell built in this class.
            reds.setVisibility(View.INVISIBLE);
            TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
            image.setImageResource(ColorUtil.coloredImages[i]);
            text.setText(itemNames[i]);
            firstGridViews.add(view);
        }
        //初始化第二层底端grid
        for(int i=0;i<otherNames.length;i++){
        	View view = LayoutInflater.from(this).inflate(R.layout.item_gridview, null);
            ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
            reds.setVisibility(ImageView.INVISIBLE);
            ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
            TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
            // Cell i of the second grid uses image i + 5, the same shift
            // SecondGridItemClickListener adds. coloredImages must therefore hold at least 5 +
            // otherNames.length entries.
            image.setImageResource(ColorUtil.coloredImages[i + 5]);
            text.setText(otherNames[i]);
            secondGridViews.add(view);
        }
        
        // the first five saved codes fill the upper grid, the rest go to the overflow grid
        if (!customCodesText.equals("")){
        	View view;
    		// Up to five codes go to the upper grid and the rest to the overflow grid. For
    		// example, seven codes put five cells in customViews and two in customOverflowViews.
    		if (customCodes.length<5){
    			for (int i=0;i<customCodes.length;i++){
    				String code = customCodes[i];
    				customCodeList.add(code);
    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
    				reds.setVisibility(ImageView.INVISIBLE);
    				// The code string is parsed into an index for both coloredImages and
    				// itemNames. A non-numeric code throws NumberFormatException, and an index
    				// past either array throws ArrayIndexOutOfBoundsException.
    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
    				text.setText(itemNames[Integer.valueOf(code)]);
    				// The tag keeps the code string; CustomFirstClickListener parses it back on
    				// click.
    				view.setTag(code);
            		view.setOnClickListener(new CustomFirstClickListener(this));
    				customViews.add(view);
    				customAdapter.notifyDataSetChanged();
    				}
    			}else{
    				// Exactly five codes fill the upper grid when five or more are stored.
    				for (int i=0;i<5;i++){
    					String code = customCodes[i];
	    				customCodeList.add(code);
	    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
	    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
	    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
	    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
	    				reds.setVisibility(ImageView.INVISIBLE);
	    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
	    				text.setText(itemNames[Integer.valueOf(code)]);
	    				view.setTag(code);
	    				view.setOnClickListener(new CustomFirstClickListener(this));
	    				customViews.add(view);
    					}
    				// Codes from position 5 on go to the overflow grid; with exactly five codes
    				// this loop does not run.
    				for(int i=5;i<customCodes.length;i++){
    					String code = customCodes[i];
	    				customCodeList.add(code);
	    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
	    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
	    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
	    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
	    				reds.setVisibility(ImageView.INVISIBLE);
	    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
	    				text.setText(itemNames[Integer.valueOf(code)]);
	    				view.setTag(code);
	    				view.setOnClickListener(new CustomFirstClickListener(this));
	    				customOverflowViews.add(view);
	    				}
    				}
    			customAdapter.notifyDataSetChanged();
    			customOverflowAdapter.notifyDataSetChanged();
        		}
        
        
        
        
		// Fixed-grid adapters are set only once, since these cells do not depend on stored data.
		firstGridAdapter = new ListViewAdapter(firstGridViews);
        secondGridAdapter = new ListViewAdapter(secondGridViews);
        secondGrid.setAdapter(secondGridAdapter);
        firstGrid.setAdapter(firstGridAdapter);
        // The first grid adds offset 0 to the tapped position, the second adds 5.
        firstGrid.setOnItemClickListener(new GridItemClickListener(this));
        secondGrid.setOnItemClickListener(new SecondGridItemClickListener(this));
        this.setLeftIcon(R.drawable.ic_back_triangle);
        this.setLeftBtnClickedListener(new LeftClickListener(this));
        
        
    }
	@Override
	protected void onPause() {
		// Sets the flag so the next onResume rebuilds the common grids.
		needRefresh = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (needRefresh){
			// Empties both lists and notifies the adapters before rereading storage, so no cells
			// from the previous build remain.
			customViews.clear();
			customOverflowViews.clear();
			customAdapter.notifyDataSetChanged();
			customOverflowAdapter.notifyDataSetChanged();
			customCodesText = storage.getString(storage.getKeyPrefix()+"custom");
	    	customCodes = customCodesText.split(",");
	    	for (int i = 0; i<customCodes.length;i++){
	    		String code = customCodes[i];
	    		customCodeList.add(code);
	    	}
			View view;
    		// Rebuilds with the same five-plus-overflow split that onCreate uses.
    		if (!customCodesText.equals("")){
    		if (customCodes.length<5){
    			for (int i=0;i<customCodes.length;i++){
    				String code = customCodes[i];
    				customCodeList.add(code);
    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
    				reds.setVisibility(ImageView.INVISIBLE);
    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
    				text.setText(itemNames[Integer.valueOf(code)]);
    				view.setTag(code);
            		view.setOnClickListener(new CustomFirstClickListener(this));
    				customViews.add(view);
    				}
    			}else{
    				for (int i=0;i<5;i++){
    					String code = customCodes[i];
	    				customCodeList.add(code);
	    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
	    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
	    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
	    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
	    				reds.setVisibility(ImageView.INVISIBLE);
	    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
	    				text.setText(itemNames[Integer.valueOf(code)]);
	    				view.setTag(code);
	    				view.setOnClickListener(new CustomFirstClickListener(this));
	    				customViews.add(view);
    					}
    				for(int i=5;i<customCodes.length;i++){
    					String code = customCodes[i];
	    				customCodeList.add(code);
	    				view = LayoutInflater.from(this).inflate(R.layout.item_custom_gridview, null);
	    				ImageView image = (ImageView) view.findViewById(R.id.gridview_item_image);
	    				TextView text = (TextView) view.findViewById(R.id.gridview_item_text);
	    				ImageView reds = (ImageView) view.findViewById(R.id.gridview_item_reds);
	    				reds.setVisibility(ImageView.INVISIBLE);
	    				image.setImageResource(ColorUtil.coloredImages[Integer.valueOf(code)]);
	    				text.setText(itemNames[Integer.valueOf(code)]);
	    				view.setTag(code);
	    				view.setOnClickListener(new CustomFirstClickListener(this));
	    				customOverflowViews.add(view);
	    				}
    				}
    			customAdapter.notifyDataSetChanged();
    			customOverflowAdapter.notifyDataSetChanged();
        		}
    		// Cleared so that a resume with no pause or stop before it does not rebuild again.
    		needRefresh = false;
		}
			super.onResume();
	}
	@Override
	protected void onStop() {
		// Stopping also marks the common grids for rebuilding on return.
		needRefresh = true;
		super.onStop();
	}
	
	/**
	 * Cells of the upper common grid; the first five stored codes go here.
	 */
	private List<View> customViews = new ArrayList<View>();
	/**
	 * Cells of the overflow common grid, for codes from position 5 on.
	 */
	private List<View> customOverflowViews = new ArrayList<View>();
	private List<View> unusedViews = new ArrayList<View>();

    

	static class RightTextClickListener implements View.OnClickListener {
		private final MoreMeasuresActivity activity;

		RightTextClickListener(MoreMeasuresActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens MoreHealthEditActivity without finishing this screen. Leaving pauses this
			// activity, so returning rebuilds the common grids from storage.
			activity.startActivity(new Intent(activity, MoreHealthEditActivity.class));
		}
	}

	static class LeftClickListener implements View.OnClickListener {
		private final MoreMeasuresActivity activity;

		LeftClickListener(MoreMeasuresActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The left icon simply closes this screen.
			activity.finish();
		}
	}

	/** A cell of the first grid opens measure position; of the second, position + 5. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final MoreMeasuresActivity activity;
		/**
		 * Added to the tapped position to turn it into a measure index.
		 */
		private final int offset;

		/**
		 * Offset 0, used for the first fixed grid.
		 */
		GridItemClickListener(MoreMeasuresActivity activity) {
			this(activity, 0);
		}

		GridItemClickListener(MoreMeasuresActivity activity, int offset) {
			this.activity = activity;
			this.offset = offset;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For example, position 2 in the second grid gives 2 + 5 = 7, which opens
			// BodyComplementC4Activity.
			activity.startExamActivity(position + offset);
		}
	}

	/**
	 * Uses offset 5, so this grid's cells continue the measure numbering after the first grid's
	 * five.
	 */
	static class SecondGridItemClickListener extends GridItemClickListener {
		SecondGridItemClickListener(MoreMeasuresActivity activity) {
			super(activity, 5);
		}
	}

	/** A common measure's cell: opens the measure its tag names. */
	static class CustomFirstClickListener implements View.OnClickListener {
		private final MoreMeasuresActivity activity;

		CustomFirstClickListener(MoreMeasuresActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Parses the cell's tag into a measure index; tag "9" opens BodyDropGreesActivity.
			activity.startExamActivity(Integer.valueOf((String) v.getTag()));
		}
	}
}
