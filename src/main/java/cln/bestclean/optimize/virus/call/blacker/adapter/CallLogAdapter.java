package cln.bestclean.optimize.virus.call.blacker.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.util.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ArrayAdapter is backed by names, which sets the row count. Numbers, call types and icons are
 * read at the same position, so each needs at least as many entries as names.
 */
public class CallLogAdapter extends ArrayAdapter<String> {
	private Activity activity;
	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<String> numbers = new ArrayList<String>();
	public ArrayList<String> callTypes = new ArrayList<String>();
	private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
	private final ArrayList<Integer> icons;
	private final ArrayList<String> colorHexes;
	static class ViewHolder {
		public ImageView headImage;
		public TextView initial;
		public TextView name;
		public TextView number;
		public TextView type;
	}
	
	public CallLogAdapter(Activity activity, ArrayList<String> names, ArrayList<String> numbers, ArrayList<String> callTypes,ArrayList<Integer>icons,ArrayList<String> colorHexes) {
		super(activity, R.layout.activity_calllog_call, names);
		this.activity = activity;
		this.names = names;
		this.numbers = numbers;
		this.callTypes = callTypes;
		this.icons = icons;
		this.colorHexes = colorHexes;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
        ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated. Recycled rows reuse the
		// ViewHolder kept in their tag.
		if (rowView == null)
		{
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.activity_calllog_call, null, true);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.txtName);
            viewHolder.number = (TextView) rowView.findViewById(R.id.txtNumber);
            viewHolder.type = (TextView) rowView.findViewById(R.id.txtType);
            viewHolder.initial = (TextView) rowView.findViewById(R.id.txtImage);
            viewHolder.headImage = (ImageView) rowView.findViewById(R.id.head_img);
            rowView.setTag(viewHolder);
		}else
        {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.name.setText(names.get(position));
        viewHolder.number.setText(numbers.get(position));
        // The txtType view shows the entry from callTypes for this position.
        viewHolder.type.setText(callTypes.get(position));
		// The background is set before the letter, so an empty name, which throws at the letter,
		// still gets its background; the letter a reused row showed is cleared. The stack trace is
		// printed and the row is still returned.
		try
		{
			viewHolder.initial.setBackgroundResource(icons.get(position));
			viewHolder.initial.setText(names.get(position).substring(0,1).toUpperCase());
		}catch (Exception e)
		{
            e.printStackTrace();
            viewHolder.initial.setText("");
		}

        loadImage(viewHolder.headImage, numbers.get(position));

		return rowView;
	}

    /**
     * Loaded photos are cached by number string and reused on later calls. Uncached numbers show
     * the default face and load in the background. A null or empty number shows the default face
     * immediately. The view is tagged with its number, so a load that lands after the row was
     * reused for another number is cached but not shown.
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
         * Runs off the main thread. A known contact yields its photo by the id parsed as a long.
         * Otherwise the default face resource is decoded.
         */
        protected Bitmap loadBitmap(Void... params) {
            PhoneNumberFormatter.queryContact(activity, number);
            String contactId= PhoneNumberFormatter.getContactId(activity, number);
            Bitmap bitmap = null;
            if(PhoneNumberFormatter.contactExists(activity, number))
            {
                bitmap = PhoneNumberFormatter.getContactPhoto(activity,Long.parseLong(contactId));
            }else

            {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_face);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            cacheAndShow(result);
        }

        /**
         * Runs on the main thread. At density 1.5, iv_w is 90, so a 200x150 photo is scaled to
         * 90x90 and an 80x200 photo is kept. Only non-null results are cached, and they are shown
         * only on a row that still shows this number.
         */
        protected void cacheAndShow(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                int iv_w = (int) (60 * activity.getResources().getDisplayMetrics().density);
                if (result != null && result.getWidth() > iv_w && result.getHeight() > iv_w) {
                    result = Bitmap.createScaledBitmap(result, iv_w, iv_w, true);
                }
                bitmapCache.put(number, result);
                if (number.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }
}
