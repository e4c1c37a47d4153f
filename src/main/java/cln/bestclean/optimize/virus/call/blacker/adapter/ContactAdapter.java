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
 * Each row reads names, numbers and icons at the same index. The names list sets the count, so the
 * other lists must be at least that long.
 */
public class ContactAdapter extends BaseAdapter
{
	private final Context context;
	private ArrayList<String> names;
	private final ArrayList<String> numbers;
	private final ArrayList<Integer> icons;
	private final ArrayList<String> colorHexes;
	LayoutInflater inflater;
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	class ViewHolder
	{
		TextView name;
		TextView number;
		TextView initial;
		ImageView headImage;
		
		public ViewHolder(View v){
			
			name = (TextView)v.findViewById(R.id.txtName);
			number = (TextView)v.findViewById(R.id.txtNumber);
			initial = (TextView)v.findViewById(R.id.txt_img);
			headImage = (ImageView)v.findViewById(R.id.head_img);
		}
	}

	public ContactAdapter(Context context, ArrayList<String> names, ArrayList<String> numbers ,ArrayList<Integer>icons,ArrayList<String> colorHexes)
	{
		this.context = context;
		this.names = names;
		this.numbers = numbers;
		this.icons = icons;
		this.colorHexes = colorHexes;
	}

	@Override
	public int getCount()
	{
		return names.size();
	}

	@Override
	public Object getItem(int i)
	{
		return names.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		ViewHolder holder = null;
		// The inflater is fetched once, on the first getView call, and reused for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Rows are inflated only when none is recycled. The ViewHolder travels with the row
		// through its tag.
		if (row == null)
		{
			row = inflater.inflate(R.layout.rowview, parent, false);
			holder = new ViewHolder(row);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}

		holder.name.setText(names.get(position));
		holder.number.setText(numbers.get(position));

		// The background is set first, so an empty name, which throws at the letter, still gets its
		// row's background; the letter a reused row showed is cleared. The row keeps its text.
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
     * Photos are cached by number string. Uncached numbers show the default face and start a
     * background load, and null or empty numbers show the default face. The view is tagged with
     * its number, so a load that lands after the row was reused is cached but not shown.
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
         * Runs off the main thread. It fetches a contact's photo by the id parsed as a long, or
         * decodes the default face when no contact matches.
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
         * Runs on the main thread. At density 3.0, iv_w is 180, so a 400x300 photo becomes
         * 180x180. A null result leaves the view and the cache untouched, and a row that now shows
         * another number keeps what it shows.
         */
        protected void cacheAndShow(Bitmap result) {
            super.onPostExecute(result);

            int iv_w = (int) (60 * context.getResources().getDisplayMetrics().density);
            if (result != null) {

                if (result.getWidth() > iv_w && result.getHeight() > iv_w) {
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
