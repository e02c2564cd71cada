/*
 * Binds media records to a grid with date section headers, a selection mode and video durations
 * that are read lazily. getView loads thumbnails with Glide and picks type icons from the record's
 * media type. For .mp4 files it queues a duration read on a single-thread executor and caches the
 * formatted result by file path. Selection stores row positions as strings, which getSelectedItems
 * and removeSelected turn back into indexes, so the list must not change between selecting and
 * acting on the selection. setItems and release clear the cache and queue, and release also shuts
 * down the executor, after which it accepts no new tasks.
 */
package cc.dornelia.cloudterrace.ui.gallery.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.widget.playback.SectionAdapter;
import cc.dornelia.cloudterracelibary.util.MediaUtil;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class GalleryAdapter extends BaseAdapter implements SectionAdapter{

    private static String TAG = "Item Adapter";
    private LayoutInflater mInflater;
    private Context context;
    private List<MediaFileInfo> items;

    /**
     * Bound to the constructing thread; duration results are posted through it back to the row
     * views.
     */
    private Handler handler=new Handler();

    public static class ItemHolder {
        public ImageView thumbnail;
        public CheckBox checkBox;
        public TextView durationText;
        public ImageView videoIcon;
        public ImageView typeIcon;
    }

    public static class HeaderHolder {
        public TextView mTextView;
    }

    public interface ItemClickListener {
        void onItemClick(Object item);
    }

    /**
     * Shared by all getView calls and reassigned for each bound row, so it refers to the row
     * currently being bound.
     */
    private ItemHolder holder;
    private ItemClickListener listener;
    private boolean selectionMode = false;
    /**
     * Positions are stored as decimal strings, such as row 7 as "7", and are matched and removed
     * by string equality.
     */
    private List<String> selectedPositions;
    /**
     * Keyed by file path, so a read that finishes after the list changed still lands on its file.
     */
    private volatile Map<String,String> durationCache=new ConcurrentHashMap<>();
    /**
     * Records file paths already queued for a duration read, so rebinding a row does not queue it
     * twice.
     */
    private List<String> requestedPositions=new LinkedList<>();
    /**
     * Pending duration reads. The head is the task running or next to run, because each task
     * removes the head when it starts.
     */
    private Queue<Runnable> taskQueue=new LinkedBlockingQueue<>();
    /**
     * Set before a task is handed to the executor and cleared after that task caches its result.
     * getView and the posted callback only submit the queue head while it is false.
     */
    private volatile boolean taskRunning=false;
    private ExecutorService executor;

    public GalleryAdapter(Context c) {
        context = c;
        mInflater = LayoutInflater.from(context);
        selectedPositions = new LinkedList<>();
        executor= Executors.newSingleThreadExecutor();
    }
    /**
     * MediaMetadataRetriever reports the duration as a string of milliseconds. The result is null
     * when reading fails or the key is missing, and the retriever is released in finally in every
     * case. Because the method is static synchronized, reads from all adapters run one at a time.
     */
    public static synchronized String extractDuration(String videoUrl, int position) throws IOException {
        String duration=null;
        MediaMetadataRetriever media;
        media = new MediaMetadataRetriever();

        try {
            if (videoUrl != null) {
                HashMap<String, String> headers = null;
                if (headers == null) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                }
                media.setDataSource(videoUrl);
            }
            duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            // 读取失败时返回null
        }finally {
            media.release();
        }
        return duration;
    }
    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder  = null;
        if (convertView == null) {

            holder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.album_header, parent, false);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        Date d=items.get(position).getCreateTime();

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        holder.mTextView.setText(sdf.format(d));
        return convertView;
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }


    public void clearSelection() {
        this.selectedPositions.clear();
    }

    /**
     * Each stored string is parsed back into an index into the current items, so the result is
     * whatever the list holds at those positions now.
     */
    public List<MediaFileInfo> getSelectedItems() {
        List<MediaFileInfo> mediaItems = new LinkedList<MediaFileInfo>();
        Iterator<String> iter = selectedPositions.iterator();
        String p = "";
        while (iter.hasNext()) {
            p = iter.next();

            mediaItems.add(this.items.get(new Integer(p).intValue()));
        }
        return mediaItems;
    }

    public void removeSelected() {
        List<Integer> positions = new ArrayList<Integer>();
        Iterator<String> iter = selectedPositions.iterator();
        String p = "";
        while (iter.hasNext()) {
            p = iter.next();
            positions.add(new Integer(p));
        }
        // 从大到小删除，避免前面的删除使后面的下标错位
        Collections.sort(positions, Collections.reverseOrder());
        // pos is unboxed to int, so List.remove(int) removes by index instead of searching for an
        // equal object. selectedPositions is left unchanged here; clearSelection or
        // setSelectionMode(false) empties it.
        for (int pos : positions) {
            items.remove(pos);
        }
    }

    /**
     * Drops cached durations and pending reads, stops the executor from taking new tasks and
     * clears Glide's memory cache.
     */
    public void release() {
        durationCache.clear();
        taskQueue.clear();
        requestedPositions.clear();
        executor.shutdown();
        Glide.get(context).clearMemory();
    }

    public List<MediaFileInfo> getItems() {
        return items;
    }

    /**
     * A new list drops the cached durations and the queued reads.
     */
    public void setItems(List items) {
        this.items = items;
        this.durationCache.clear();
        this.requestedPositions.clear();
        this.taskQueue.clear();
    }


    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    public Object getItem(int position) {
        return (Object) getMedia(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.album_grid_item, null);
            holder.thumbnail = ((ImageView) convertView.findViewById(R.id.grid_item_image));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.loc_check));
            holder.typeIcon = ((ImageView) convertView.findViewById(R.id.file_type));
            holder.durationText = ((TextView) convertView.findViewById(R.id.videotime));
            holder.videoIcon = ((ImageView) convertView.findViewById(R.id.isVideo));

            convertView.setTag(holder);
        } else {
            holder = ((ItemHolder) convertView.getTag());

        }
        // In selection mode, tapping a thumbnail toggles both the row's string position in
        // selectedPositions and its checkbox. The checkbox state is also set again on every bind,
        // because a recycled view still shows the previous row's state.
        if (isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            final View itemView=convertView;
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPositions.contains(String.valueOf(position))) {
                        selectedPositions.remove(String.valueOf(position));
                        ((CheckBox) itemView.findViewById(R.id.loc_check)).setChecked(false);
                    } else {
                        ((CheckBox) itemView.findViewById(R.id.loc_check)).setChecked(true);
                        selectedPositions.add(String.valueOf(position));
                    }
                }
            });
            if (selectedPositions.contains(String.valueOf(position))) {
                ((CheckBox) convertView.findViewById(R.id.loc_check)).setChecked(true);
            } else {
                ((CheckBox) convertView.findViewById(R.id.loc_check)).setChecked(false);
            }
        } else {// 非选择状态
            holder.checkBox.setVisibility(View.GONE);
            // Outside selection mode, a tap passes the row position, boxed as an Integer, to the
            // listener, which must be set before any such tap.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    listener.onItemClick(Integer.valueOf(position));
                }
            });
        }


        // Thumbnails are square, three per row of parent width in portrait and six in landscape. A
        // 1080 px parent in portrait gives 360 × 360, and a 1920 px parent in landscape gives 320
        // × 320.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            lp.width = parent.getMeasuredWidth() / 3;
            lp.height = parent.getMeasuredWidth() / 3;
        }else {
            lp.width=parent.getMeasuredWidth() / 6;
            lp.height=parent.getMeasuredWidth() /6 ;
        }
        holder.thumbnail.setLayoutParams(lp);

        // The icon is visible by default, and the default branch of each media-type switch hides
        // it, so only the listed types show one.
        holder.typeIcon.setVisibility(View.VISIBLE);
        if (items != null && items.size() > position) {
            final MediaFileInfo mediaInfo = items.get(position);
            final String filePath = mediaInfo.getFilePath();
            if (filePath.endsWith(".jpg")) {
                Glide.with(context).load(mediaInfo.getFilePath()).into(holder.thumbnail);
                holder.videoIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);

                switch (mediaInfo.getMediaType()) {
                    // Among photos, only the pano_pic type gets an icon.
                    case "pano_pic":
                        holder.typeIcon.setImageResource(R.mipmap.panorama);
                        break;
                    default:
                        holder.typeIcon.setVisibility(View.GONE);
                        break;
                }

            } else if (filePath.endsWith(".mp4")) {
                Glide.with(context).load(filePath).into(holder.thumbnail);

                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.VISIBLE);

                // The placeholder shows until the duration is known. The path stored as the tag
                // lets the posted result check whether this row still shows the same file.
                holder.durationText.setText("00:00:00");
                holder.durationText.setTag(filePath);
                // On a cache hit the duration shows at once and nothing is queued.
                if(durationCache.containsKey(filePath)){
                    String formated = durationCache.get(filePath);
                    ((TextView) convertView.findViewById(R.id.videotime)).setText(formated);
                }else{
                    final View itemView=convertView;
                    Runnable task= new Runnable() {
                        @Override
                        public void run() {
                            // When the executor runs this task, it first removes the queue head,
                            // which is this task when it was submitted as the head.
                            taskQueue.poll();
                            //只有当已加载过且队列还有任务且当前没有任务在运行时
                            if(durationCache.containsKey(filePath) && taskQueue.size() > 0 && !taskRunning){
                                taskRunning=true;

                                executor.execute(taskQueue.element());
                            }
                            // Milliseconds are rounded to whole seconds before formatting, so
                            // "125400" becomes 125.4 and then 125. A null or unparsable duration
                            // throws, the trace is printed and "00:00:00" stays. That value is
                            // still cached, so later binds of the file use it without reading
                            // again.
                            String format="00:00:00";
                            try {
                                String duration= GalleryAdapter.extractDuration(filePath,position);
                                int time =  Math.round(Float.parseFloat(duration) / 1000);
                                format=MediaUtil.formatDuration(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            durationCache.put(filePath,format);
                            // Cleared on the worker thread before the post, so the main-thread
                            // callback below can start the next queued read.
                            taskRunning=false;
                            final String formated=format;
                            //主线程更新UI
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TextView timeText = itemView.findViewById(R.id.videotime);
                                    // A row recycled for another file meanwhile keeps its own text.
                                    if (filePath.equals(timeText.getTag())) {
                                        timeText.setText(formated);
                                    }
                                    if(taskQueue.size() > 0 && !taskRunning){//如果缓冲中还有任务则执行
                                        taskRunning=true;
                                        executor.execute(taskQueue.element());
                                    }
                                }
                            });

                        }
                    };
                    //每次只将用户必须展示但未处理地缓存任务推入
                    if(!requestedPositions.contains(filePath)) {
                        // requestedPositions keeps a path from being queued again, even after its
                        // task has finished, until setItems or release clears it.
                        taskQueue.add(task);
                        requestedPositions.add(filePath);
                    }
                    //如果当前没有任务在执行则开始
                    if(!taskRunning){
                        taskRunning=true;
                        // element() submits the head without removing it, so the task that runs
                        // may belong to an earlier row rather than this one.
                        executor.execute(taskQueue.element());
                    }
                }

                // Among videos, only these three types get an icon; any other type hides it.
                switch (mediaInfo.getMediaType()) {
                    case "camera_video":
                        holder.typeIcon.setImageResource(R.mipmap.video);
                        break;
                    case "time_lapse":
                        holder.typeIcon.setImageResource(R.mipmap.delay);
                        break;
                    case "motion_time_lapse":
                        holder.typeIcon.setImageResource(R.mipmap.movedelay);
                        break;
                    default:
                        holder.typeIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }
        return convertView;
    }


    /**
     * Leaving selection mode empties the selection, while entering it keeps any earlier entries.
     * Rows show or hide their checkboxes only after the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            clearSelection();
        }
    }

    @Override
    public long getItemTime(int position) {
        // Formatting to a day and parsing it back drops the time of day. Items created at 09:15
        // and 21:40 on the same day both return midnight of that day in the default time zone.
        Date d=items.get(position).getCreateTime();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

        Date d1=sdf.parse(sdf.format(d), new ParsePosition(0));

        return d1.getTime();
    }

    public MediaFileInfo getMedia(int position) {
        return items.get(position);
    }


}
