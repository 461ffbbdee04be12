/*
 * Shows a horizontally paged photo viewer over a list of objects handed in through the fragment
 * arguments. onCreateView reads the objects and the photo property code from the arguments,
 * attaches a pager adapter that builds one image page per object, and turns to the start page.
 * Each page loads its image from that object's value for the photo property, either by download or
 * by decoding it in place. A label under the pager shows the page number and follows every page
 * change, and onResume puts the title argument in the action bar.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlConversion;
import nl.wellenix.XlSupport.Generic.XlImageDownloaderTask;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

/**
 * Pages through the photos of a list's objects, the image value of one property each, starting at the tapped
 * object, with the title in the action bar and the page number under the photo.
 */
public class XlFolderDocumentObjectsPhotoFragment extends Fragment {

    /**
     * Argument keys: callers fill the bundle with these, and the fragment reads it back in
     * onCreateView and onResume.
     */
    public static final String KEY_FOLDER_DOCUMENT_OBJECTS = "FolderDocumentObjects";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_PHOTO_DOCUMENT_PROPERTY_CODE = "PhotoDocumentPropertyCode";
    public static final String KEY_START_INDEX = "StartIndex";

    private ArrayList<XlFolderDocumentObject> folderDocumentObjects;
    private String photoDocumentPropertyCode;
    private TextView indexTextView;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The list comes back as a Serializable, hence the unchecked cast, and it is held for the
        // pager adapter and the page label.
        folderDocumentObjects = (ArrayList<XlFolderDocumentObject>) arguments.getSerializable(KEY_FOLDER_DOCUMENT_OBJECTS);
        // A missing list becomes an empty one, so the adapter's count and the label work without
        // null checks and show no pages.
        if (folderDocumentObjects == null) {
            folderDocumentObjects = new ArrayList<>();
        }
        photoDocumentPropertyCode = arguments.getString(KEY_PHOTO_DOCUMENT_PROPERTY_CODE);

        View view = inflater.inflate(R.layout.fragment_folder_document_objects_photo, container, false);
        ViewPager viewPager = view.findViewById(R.id.photoViewPager);
        indexTextView = view.findViewById(R.id.photoIndexTextView);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start index to a valid page; for example 5 objects and a start of 7 give
        // min(7, 4) = 4, and an empty list gives max(0, -1) = 0.
        int startIndex = Math.max(0, Math.min(arguments.getInt(KEY_START_INDEX), folderDocumentObjects.size() - 1));
        viewPager.setCurrentItem(startIndex, false);
        // The label is set here directly because the page listener may not fire for the first
        // page, for example when the start is page 0, which is already current.
        showIndex(startIndex);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, so it is shown again when the fragment comes back from
        // the back stack; an empty or missing title leaves the bar as it was.
        String title = getArguments().getString(KEY_TITLE);
        if (!XlString.isNullOrEmpty(title) && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    private void showIndex(int position) {
        // Shows the page number counted from one; for example position 0 of 12 shows "1 / 12", and
        // an empty list shows an empty label.
        indexTextView.setText(folderDocumentObjects.isEmpty() ? "" : (position + 1) + " / " + folderDocumentObjects.size());
    }

    /**
     * An image value is a stored binary ("binaryid:<id>,...", downloaded from the server's Documents address as
     * the document screen does) or the image bytes as hex.
     */
    private void loadPhoto(ImageView imageView, String value) {
        // With no value, the page stays an empty ImageView.
        if (XlString.isNullOrEmpty(value)) {
            return;
        }
        // If several pairs carry the prefix, the last one wins; for example "name:a,binaryid:42"
        // yields the id "42".
        if (value.contains("binaryid:")) {
            String binaryId = "";
            for (String pair : value.split(",")) {
                if (pair.startsWith("binaryid:")) {
                    binaryId = pair.substring("binaryid:".length());
                }
            }
            MapLibraryManager manager = XlFinderApp.getMapLibraryManager();
            // The photo property code fills both the property parameter and the name parameter.
            String url = String.format("http://%s/scripts/amwebconnector.dll/~services/Documents?FolderDocumentObjectId=%s&ApplicationCode=%s&DeviceCode=%s&DocumentPropertyCode=%s&Name=%s",
                    manager.getConnection().getHostAddress(), binaryId, manager.getApplicationCode(), manager.getDeviceIdentifier(),
                    photoDocumentPropertyCode, photoDocumentPropertyCode);
            // The download runs as a task and sets the image on the view when it finishes, so the
            // page shows empty until then.
            new XlImageDownloaderTask(imageView, url, false, getActivity()).execute(url);
        } else {
            try {
                // If decoding throws, the exception is printed and the page stays empty.
                byte[] bytes = XlConversion.hexToByteArray(value);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one ImageView for each page the pager asks for and removes it when the pager drops
     * that page, so each photo loads again when its page is created again.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return folderDocumentObjects.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadPhoto(imageView, folderDocumentObjects.get(position).getDocumentPropertyValue(photoDocumentPropertyCode));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
