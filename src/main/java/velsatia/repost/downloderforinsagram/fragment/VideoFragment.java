/*
 * Lists the .mp4 files of a save folder in a three-column grid, newest first. Tapping a
 * thumbnail's overlay opens a dialog to play, share, repost to Instagram or delete that file.
 * getMedia rebuilds mediaList from disk and rebinds the grid; it runs once the activity is created
 * and again after each single delete. A long press starts an action mode that collects items in
 * multiselect_list, and the adapter tints the selected cells. Deleting from that mode removes the
 * files and their list entries, and closing the mode clears the selection and shows the host
 * toolbar again. Grid positions index mediaList directly, so the two must stay in step.
 */
package velsatia.repost.downloderforinsagram.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.activity.MediaContoiner;
import velsatia.repost.downloderforinsagram.activity.MediaView;
import velsatia.repost.downloderforinsagram.utils.RecyclerItemClickListener;
import velsatia.repost.downloderforinsagram.utils.VideoPictureObject;

public class VideoFragment extends Fragment {
    RecyclerView listview;
    MediaAdapter adapter;
    /**
     * Rebuilt from disk by getMedia and sorted newest first; the adapter and every click handler
     * index it by grid position.
     */
    private ArrayList<VideoPictureObject> mediaList;
    /**
     * Result of the last folder listing; File.listFiles gives null when the folder is missing or
     * is not a directory.
     */
    File[] files;
    File folder;
    String folderPath;
    SharedPreferences shprf;

    EditText et_name2;
    Button okrename;
    Button cancelrename;
    Dialog dialog1;
    String song_file_ext;
    String song_file_name, song_file_name1;


    /**
     * Non-null only while the multi-select action mode is open: set on the first long press,
     * cleared in onDestroyActionMode.
     */
    ActionMode mActionMode;
    Menu context_menu;
    boolean isMultiSelect = false;
    /**
     * Holds the same objects as mediaList; contains and remove match entries through
     * VideoPictureObject's equals.
     */
    ArrayList<VideoPictureObject> multiselect_list = new ArrayList<>();
    RecyclerItemClickListener itemClickListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root ignores its own layout_ attributes.
        View view = inflater.inflate(R.layout.media_list, null);
        listview = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The folder path is read from the private preferences file named "path".
        shprf = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);
        // DEFAULT_PATH holds the full path of the save folder, StorySaver on external storage when
        // it is unset.
        folderPath = shprf.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory() + "/StorySaver");


        // This needs listview, so it can only run after onCreateView has inflated the layout.
        getMedia();
    }

    private void getMedia() {
        mediaList = new ArrayList<>();

        folder = new File(folderPath);
        files = folder.listFiles();

        if (files != null) {
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    String path = files[i].getAbsolutePath();
                    // This is a case-sensitive substring test, so "clip.mp4.tmp" is listed while
                    // "CLIP.MP4" is not.
                    if (name.contains(".mp4")) {
                        // Only the name and path are filled; the other two fields stay null.
                        VideoPictureObject pictureObject = new VideoPictureObject(name, null, path, null);
                        mediaList.add(pictureObject);
                    }
                }
            }
        }
        // Newest first, by the files' modification time (listFiles has no order of its own);
        // positions in the grid index this sorted list.
        Collections.sort(mediaList, new Comparator<VideoPictureObject>() {
            @Override
            public int compare(VideoPictureObject a, VideoPictureObject b) {
                // Comparing b before a gives descending order: if a changed at 1000 and b at 2000,
                // the result is positive and b comes first.
                return Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified());
            }
        });
        Collections.reverse(multiselect_list);
        adapter = new MediaAdapter();
        // Each reload installs a new adapter and layout manager, so scroll position is not kept.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        listview.setLayoutManager(mLayoutManager);
        listview.setAdapter(adapter);
        // The grid keeps one item listener: each reload replaces the one added before.
        listview.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener(getActivity(), listview, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //multi select on short click if  multi select mode is on
                if (isMultiSelect) {
                    multi_select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                if (!isMultiSelect) {
                    // A long press outside multi-select always starts from an empty selection.
                    multiselect_list = new ArrayList<VideoPictureObject>();
                    isMultiSelect = true;

                    // The action mode is started at most once per session, and the host toolbar is
                    // hidden first so the mode bar takes its place.
                    if (mActionMode == null) {
                        MediaContoiner.hideToolbar();
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }
                // The pressed item is toggled too, so a long press on an item that is already
                // selected deselects it.
                multi_select(position);
            }
        });
        listview.addOnItemTouchListener(itemClickListener);
    }

    //toggle the item in the multi-select list and refresh the action mode title
    public void multi_select(int position) {
        // Selection changes are ignored until the action mode exists.
        if (mActionMode != null) {
            if (multiselect_list.contains(mediaList.get(position)))
                multiselect_list.remove(mediaList.get(position));
            else
                multiselect_list.add(mediaList.get(position));

            // The title shows the count, e.g. "3" for three items; at zero the title is empty and
            // the mode stays open.
            if (multiselect_list.size() > 0) {
                mActionMode.setTitle("" + multiselect_list.size());
            } else {
                mActionMode.setTitle("");
            }

            refreshAdapter();
        }
    }


    //refresh adapter to redraw the selection state
    private void refreshAdapter() {
        if (adapter != null) {
            // A full rebind recolors every visible cell, including cells that were deselected.
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Multiplies by the display density and rounds, e.g. 8dp at density 2.0 gives 16px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * pos is the position captured when the cell was bound and indexes mediaList when an option is
     * chosen.
     */
    private void showOption(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        final CharSequence[] options = {"Play", "Share", "Repost", "Delete", "Cancel"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These indexes follow the order of the labels in options, so both must be
                // reordered together.
                switch (which) {
                    case 0:
                        dialog.cancel();
                        // Play opens MediaView in-app, passing the file path in the "media" extra.
                        String playUrl = mediaList.get(pos).getPath();
                        Intent intent = new Intent(getActivity(), MediaView.class);
                        intent.putExtra("media", playUrl);
                        startActivity(intent);
                        break;
                    case 1:
                        dialog.cancel();
                        shareMedia(mediaList.get(pos).getPath());
                        break;
                    case 2:
                        dialog.cancel();
                        repostMedia(mediaList.get(pos).getPath());
                        break;
                    case 3:
                        dialog.cancel();
                        // Delete acts at once, with no confirmation step.
                        delet(pos);
                        break;
                    case 4:
                        dialog.cancel();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Chooses a video or image MIME type from the same ".mp4" substring test and hands the file to
     * an external viewer; nothing happens if the file no longer exists.
     */
    private void playVideo(String path) {
        String mimeType;
        if (path.contains(".mp4")) {
            mimeType = "video/*";
        } else {
            mimeType = "image/*";
        }
        Uri photoURI;
        File fileWithinMyDir = new File(path);
        if (fileWithinMyDir.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", fileWithinMyDir);
            } else {
                photoURI = Uri.fromFile(new File(path));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(photoURI, mimeType);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        }
    }

    /**
     * Sends the file through ACTION_SEND with EXTRA_STREAM inside a chooser whose title ends with
     * the app name.
     */
    private void shareMedia(String path) {
        String mimeType;
        if (path.contains(".mp4")) {
            mimeType = "video/mp4";
        } else {
            mimeType = "image/.gif";
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
        } else {
            photoURI = Uri.fromFile(new File(path));
        }

        sharingIntent.setType(mimeType);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        String share_video_using = getResources().getString(R.string.app_name);
        startActivity(Intent.createChooser(sharingIntent, "Share Video via " + share_video_using));
    }

    /**
     * Builds the same send intent but pins it to the Instagram package with setPackage, so no
     * chooser appears; without Instagram it opens the store listing.
     */
    private void repostMedia(String path) {
        boolean isAppInstalled = appInstalledOrNot("com.instagram.android");
        if (isAppInstalled) {

            String mimeType;
            if (path.contains(".mp4")) {
                mimeType = "video/mp4";
            } else {
                mimeType = "image/.gif";
            }


            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            Uri photoURI;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
            } else {
                photoURI = Uri.fromFile(new File(path));
            }

            sharingIntent.setType(mimeType);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            String share_video_using = getResources().getString(R.string.app_name);
            sharingIntent.setPackage("com.instagram.android");
            sharingIntent.putExtra(Intent.EXTRA_TITLE, share_video_using);
            startActivity(sharingIntent);
        } else {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(i);
            // The host activity is closed after the store page is launched.
            getActivity().finish();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is what yields false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void delet(int pos) {
        File delete_file = new File(mediaList.get(pos).getPath());
        // The result of delete is not checked; getMedia rereads the disk, so a file that could not
        // be deleted stays in the grid.
        delete_file.delete();
        adapter.notifyDataSetChanged();
        getMedia();
    }

    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Glide loads a thumbnail for the cell from the file path.
            Glide.with(getActivity()).load(mediaList.get(position).getPath()).into(holder.thumbnail);
            // The listener captures the bound position and is replaced on every bind, so it
            // follows recycled views.
            holder.thumbnail2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOption(position);
                }
            });
            // Selection is shown only through the overlay's background color, chosen on each bind.
            if (multiselect_list.contains(mediaList.get(position)))
                holder.thumbnail2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_state_color));
            else
                holder.thumbnail2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.normal_state_color));

        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, thumbnail2;
            public ImageView mediaicon;
            RelativeLayout mainlay;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                mediaicon = (ImageView) view.findViewById(R.id.mediaicon);
                mainlay = (RelativeLayout) view.findViewById(R.id.mainlay);
                thumbnail2 = (ImageView) view.findViewById(R.id.thumbnail2);

            }
        }

    }

    /**
     * Drives the multi-select action bar: creating it inflates the menu, the delete item removes
     * the selection, and destroying it resets all selection state.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.multi_select, menu);
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.delete:
                    if (multiselect_list.size() > 0) {
                        // Each selected file is deleted and its entry removed from mediaList in
                        // memory, without rereading the folder.
                        for (int i = 0; i < multiselect_list.size(); i++) {
                            File delete_file = new File(multiselect_list.get(i).getPath());
                            delete_file.delete();
                            mediaList.remove(multiselect_list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        if (mActionMode != null) {
                            // Finishing the mode calls onDestroyActionMode, which clears the
                            // selection and refreshes the grid.
                            mActionMode.finish();
                            MediaContoiner.showToolbar();
                        }
                    }
                    // With an empty selection the click is still consumed and the mode stays open.
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing these lets the next long press start a new action mode with a fresh
            // selection.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<VideoPictureObject>();
            MediaContoiner.showToolbar();
            refreshAdapter();
        }
    };
}
