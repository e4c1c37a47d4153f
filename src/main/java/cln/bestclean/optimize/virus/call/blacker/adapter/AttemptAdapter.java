package cln.bestclean.optimize.virus.call.blacker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.util.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row data comes from parallel lists read at the same index. The row count comes from names, so
 * numbers, dates, attempts and icons must each hold at least as many entries as names.
 */
public class AttemptAdapter extends BaseAdapter {
    
    private final Context context;
    private ArrayList<String> names;
    private ArrayList<String> numbers;
    private ArrayList<String> dates;
    private ArrayList<String> attempts;
    private final ArrayList<Integer> icons;
    private final ArrayList<String> colorHexes;
	LayoutInflater inflater;
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	class ViewHolder
	{
		TextView name;
		TextView number;
		TextView date;
		TextView attempt;
		TextView initial;
		ImageView headImage;
		
		public ViewHolder(View v){
			
			name = (TextView)v.findViewById(R.id.txtName);
			number = (TextView)v.findViewById(R.id.txtNumber);
			date = (TextView)v.findViewById(R.id.txtDate);
			attempt = (TextView)v.findViewById(R.id.txtAttempt);
			initial = (TextView)v.findViewById(R.id.txtImage);
			headImage = (ImageView)v.findViewById(R.id.head_img);
		}
	}
    
    public AttemptAdapter(Context context, ArrayList<String> names, ArrayList<String> numbers ,ArrayList<String> dates,ArrayList<String> attempts,ArrayList<Integer>icons,ArrayList<String> colorHexes) {
        this.context = context;
        this.names = names;
        this.numbers = numbers;
        this.dates = dates;
        this.attempts = attempts;
        this.icons = icons;
        this.colorHexes = colorHexes;
    }
 
    @Override
    public int getCount() {
        return names.size();
    }
 
    @Override
    public Object getItem(int i) {
        return names.get(i);
    }
 
    @Override
    public long getItemId(int i) {
        return i;
    }
 
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated only when no recycled view is passed in. Its ViewHolder is stored
		// as the tag, so a reused row gets its holder back from getTag.
		if (row == null)
		{
			row = inflater.inflate(R.layout.rowview2, parent, false);
			holder = new ViewHolder(row);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}

		holder.name.setText(names.get(position));
		holder.number.setText(numbers.get(position));
		holder.date.setText(dates.get(position));
		holder.attempt.setText(attempts.get(position));

        // The background is set before the text. If the name is empty, substring(0,1) throws after
        // the icon is applied, so the row gets a background with no letter: the letter a reused
        // row showed is cleared, and the row is still returned.
        try
        {
            holder.initial.setBackgroundResource(icons.get(position));
            holder.initial.setText(names.get(position).substring(0,1).toUpperCase());
        }catch (Exception e){
            holder.initial.setText("");
        }

        loadImage(holder.headImage, numbers.get(position));

		return row;
    }

    /**
     * Photos are cached by the number string, and a cached number is shown at once. Any other
     * non-empty number shows the default face and starts a background load. A null or empty number
     * gets the default face. The view is tagged with its number, so a load that lands after the
     * row was reused for another number is cached but not shown.
     */
    private void loadImage(ImageView iv, String number)
    {
        iv.setTag(number);
        if (number != null && number.length() > 0)
        {
            if(bitmapCache.containsKey(number))
            {
                iv.setImageBitmap(bitmapCache.get(number));
            }else{
                iv.setImageResource(R.drawable.ic_face);
                ImageLoadTask loadTask = new ImageLoadTask(iv, number);
                PhoneNumberFormatter.executeTask(loadTask, new Void[0]);
            }
        }else
        {
            iv.setImageResource(R.drawable.ic_face);
        }
    }


    class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private  String number;

        public ImageLoadTask(ImageView imageView, String number) {
            this.imageView = imageView;
            this.number = number;
        }

        @Override
        protected Bitmap doInBackground(Void[] params) {
            return loadBitmap(params);
        }

        /**
         * Runs off the main thread. A number with a matching contact loads that contact's photo,
         * using the id string parsed as a long. Otherwise the bundled default face is decoded.
         */
        protected Bitmap loadBitmap(Void... params) {
            PhoneNumberFormatter.queryContact(context, number);
            String contactId= PhoneNumberFormatter.getContactId(context, number);
            Bitmap bitmap = null;
            if(PhoneNumberFormatter.contactExists(context, number))
            {
                bitmap = PhoneNumberFormatter.getContactPhoto(context,Long.parseLong(contactId));
            }else

            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_face);
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            cacheAndShow(result);
        }

        /**
         * Runs on the main thread. With density 2.0, iv_w is 120, so a 300x200 photo becomes
         * 120x120. A 300x100 photo is kept as is, because both sides must exceed iv_w. A null
         * result is neither cached nor shown, and a row that now shows another number keeps what
         * it shows.
         */
        protected void cacheAndShow(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                int iv_w = (int) (60 * context.getResources().getDisplayMetrics().density);
                if (result.getWidth() > iv_w && result.getHeight() > iv_w) {
                    result = Bitmap.createScaledBitmap(result, iv_w, iv_w, true);
                }
                // The cache stores the scaled bitmap, so later rows for the same number skip both
                // the lookup and the scaling.
                bitmapCache.put(number, result);
                if (number.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }
}
