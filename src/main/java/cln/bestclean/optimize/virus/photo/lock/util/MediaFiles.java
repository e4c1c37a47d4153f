/*
 * Hides and restores images by moving them between their gallery location and a private folder on
 * external storage, and keeps the media store in step. A hidden file is renamed into that folder
 * under a name built from its original path: the path relative to storage is gzipped and
 * Base64-encoded, '/' is swapped for '%' and a '.' is prefixed. Decoding the name alone is
 * therefore enough to move the file back. hideFiles removes the media store row after a successful
 * move, and unhideFiles re-inserts one through insertMediaStore.
 */
package cln.bestclean.optimize.virus.photo.lock.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import cln.bestclean.optimize.virus.photo.lock.model.ImageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MediaFiles {
    /**
     * Creates, when absent, the directory <external storage>/<package name>/.nomedia with a
     * .nomedia marker file inside it, and returns that directory; a failure to create the marker
     * is only printed.
     */
    public static File getHiddenDir(Context context) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        File sdcard = Environment.getExternalStorageDirectory();
        File privateDir = new File(sdcard, context.getPackageName() + "/.nomedia");
        privateDir.mkdirs();

        File nomedia = new File(privateDir, ".nomedia");
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return privateDir;
    }

    public static String encodePath(String path) {
        // The storage root prefix is stripped so that only the relative part is encoded; with root
        // /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg becomes /DCIM/a.jpg.
        String relativeFromSdcard = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        String encoded = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(os);

            gz.write(relativeFromSdcard.getBytes());
            gz.close();
            byte[] gzippedBytes = os.toByteArray();
            encoded = Base64.encodeToString(gzippedBytes, Base64.NO_WRAP);
            // Base64 output can contain '/', which cannot appear in a file name, so it becomes
            // '%', a character outside the Base64 alphabet that decodePath maps back. The leading
            // dot gives a dot-prefixed file name.
            encoded = encoded.replaceAll("/", "%");
            encoded = "." + encoded;
            gz.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encoded;
    }

    public static String decodePath(String encodedPath) {
        String relativePath = null;

        try {
            // Reverses encodePath step by step: drop the leading dot, turn '%' back into '/',
            // Base64-decode, then gunzip.
            byte[] gzipedBytes = Base64.decode(encodedPath.substring(1).replaceAll("%", "/"), Base64.NO_WRAP);
            ByteArrayInputStream bais = new ByteArrayInputStream(gzipedBytes);
            GZIPInputStream gz = new GZIPInputStream(bais);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[256];
            int nRead;
            // Reads the decompressed bytes in 256-byte chunks until the stream reports the end
            // with -1.
            while ((nRead = gz.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            gz.close();
            byte[] pathInBytes = buffer.toByteArray();
            relativePath = new String(pathInBytes);
            File sdcard = Environment.getExternalStorageDirectory();
            // The decoded relative path is resolved against the current storage root, which gives
            // the absolute path the file is restored to.
            File input = new File(sdcard, relativePath);

            return input.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return relativePath;
    }

    public static List<String> listHiddenFiles(Context context) {
        List<String> list;
        File hiddenDir = MediaFiles.getHiddenDir(context);
        if (hiddenDir.exists() && hiddenDir.isDirectory()) {
            // Skips the .nomedia marker so that only hidden images are listed.
            File[] files = hiddenDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if(name.endsWith(".nomedia")) {
                        return false;
                    }
                    return true;
                }
            });

            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0; files != null && i < files.length; i++) {
                File tmpFile = files[i];
                ImageInfo tmpImageInfo = new ImageInfo();
                // ImageInfo serves as a holder here: label carries the absolute path that is
                // returned, and timestamp carries the last-modified time used for sorting.
                tmpImageInfo.path = tmpFile.getName();
                tmpImageInfo.label = tmpFile.getAbsolutePath();
                tmpImageInfo.timestamp = tmpFile.lastModified();
                imageInfos.add(tmpImageInfo);
            }
            Collections.sort(imageInfos, new FileAgeComparator());
            // listFiles returns null when the directory cannot be read, and that case yields an
            // empty list.
            if (files != null) {
                List<String> imageUrls = new ArrayList<>(files.length);
                for (ImageInfo imageInfo : imageInfos) {
                    imageUrls.add(imageInfo.label);
                }

                list = imageUrls;
            } else {
                list = Collections.emptyList();
            }
        }  else {
            list = Collections.emptyList();
        }

        return list;
    }

    public static class FileAgeComparator implements Comparator{

        @Override
        public int compare(Object object1, Object object2) {
            ImageInfo tempImageInfo = (ImageInfo)object1;
            ImageInfo tempImageInfo2 = (ImageInfo)object2;
            return compareByDate(tempImageInfo,tempImageInfo2);
        }

        public int compareByDate(ImageInfo info1 , ImageInfo info2) {
            // Orders by timestamp descending: with timestamps 5 and 9, compare(5, 9) returns 1, so
            // the file modified at 9 comes first.
            return info1.timestamp < info2.timestamp ? 1 : ( info1.timestamp == info2.timestamp ? 0 : -1);
        }
    }

    /**
     * Deletes each path that is a regular file and skips directories and missing paths; the same
     * list is returned whatever the outcome of each delete.
     */
    public static List<String> deleteFiles(List<String> files) {
        for (String toDeletePath : files) {
            File toDelete = new File(toDeletePath);
            if(toDelete.isFile()) {
                toDelete.delete();
            }
        }
        return files;
    }

    public static List<String> hideFiles(Context context, List<String> files) {
        ArrayList<String> hididList = new ArrayList<>();
        for (String selectedPath : files) {
            String encoded = MediaFiles.encodePath(selectedPath);
            File hiddenPath = new File(MediaFiles.getHiddenDir(context), encoded);
            File normalPath = new File(selectedPath);

            if (normalPath.exists()) {
                // Only paths whose rename succeeds are returned and removed from the media store,
                // so a failed move leaves the gallery entry in place.
                if (normalPath.renameTo(hiddenPath)) {
                    hididList.add(selectedPath);

                    //remove the entry from the media store
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                            new String[] { selectedPath });
                }
            }
        }
        return hididList;
    }

    /**
     * Each hidden file's name is decoded back into its original path, the file is moved there and
     * registered in the media store again. Returns the given paths of the files actually moved
     * back.
     */
    public static List<String> unhideFiles(Context context, List<String> files) {

        ArrayList<String> list = new ArrayList<>();
        for (String hiddenPath : files) {
            File protectedFile = new File(hiddenPath);
            if (protectedFile.exists() && protectedFile.isFile()) {
                String decodedPath = MediaFiles.decodePath(protectedFile.getName());
                File unhiddenFile = new File(decodedPath);
                // The media store row is recreated only after a successful move; a file whose
                // rename fails stays in the hidden folder and is not returned.
                if (protectedFile.renameTo(unhiddenFile)) {
                    MediaFiles.insertMediaStore(context.getContentResolver(), unhiddenFile);
                    list.add(hiddenPath);
                }
            }
        }
        return list;
    }

    public static Uri insertMediaStore(ContentResolver resolver, File path) {
        String fileName = path.getName();
        int lastIndex = fileName.lastIndexOf(".");
        Uri uri = null;
        // A name without a dot gets no media store row, and null is returned. For photo.JPG the
        // extension is lowercased and mapped to jpeg, giving MIME type image/jpeg and title photo.
        if (lastIndex > -1) {
            String format = fileName.substring(lastIndex + 1).toLowerCase();
            if (format.equals("jpg")) {
                format = "jpeg";
            }
            String pathTitle = fileName.substring(0, lastIndex);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, pathTitle);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, pathTitle);
            values.put(MediaStore.Images.Media.DESCRIPTION, pathTitle);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + format);
            // DATE_ADDED is written in seconds and DATE_TAKEN in milliseconds, the units the media
            // store uses for these columns.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATA, path.toString());
            try {
                // Any failure of the insert is printed and leaves the result null.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return uri;
    }

    //get recent photos in the gallery
    public static List<String> getRecentImagePaths(Context context) {
        List<String> paths = new ArrayList<>();
        long nowTime = System.currentTimeMillis();
        // Seven days in milliseconds is 604,800,000, which fits in an int before it is subtracted
        // from the long clock value.
        long sevenBefore = nowTime - 7 * 24 * 60 * 60 * 1000;
        System.out.println("nowTime--->" + nowTime);
        System.out.println("sevenBefore------->" + sevenBefore);

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projections = null; //A list of which columns to return. Passing null will return all columns.
        // Selects rows whose MIME type is one of the four listed types and whose DATE_TAKEN, in
        // milliseconds, lies between the two trailing parameters.
        final String selections = "(" + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE
                + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE
                + "=?) and " + MediaStore.Images.Media.DATE_TAKEN + " between ? and ?"; //A filter declaring which rows to return

        /**
         * used in selections
         */
        final String[] PARAMs = new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif",
                sevenBefore + " ",nowTime + " "};

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projections, selections, PARAMs,null);

        String path = null;
        if (null != cursor && cursor.getColumnCount() != 0 && cursor.getCount() > 0) {
            // Rows come in the provider's default order and are walked from last to first; the
            // loop stops at the first row with a null DATA column or when there is no previous
            // row.
            cursor.moveToLast();
            try {
                while(!cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
                    //get the picture  absolute path
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if(path != null){
                        File file =new File(path);
                        System.out.println(file.getAbsolutePath());
                        // Paths whose file no longer exists are left out of the result and their
                        // media store row is deleted, so later queries no longer return them.
                        if(file != null &&file.exists() == true && file.getParentFile()!=null){
                            paths.add(path);
                        }else{
                            //remove the stale entry from the media store
                            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                                    new String[] { path });
                        }
                    }
                    if(cursor != null && cursor.moveToPrevious() != true) {
                        break;
                    }
                }
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The cursor is also closed when the row loop ended with an IllegalStateException.
        if(cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
        return paths;
    }

}
