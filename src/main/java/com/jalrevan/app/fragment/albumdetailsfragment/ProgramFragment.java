/*
 * Lists an album's goods, at most 60, through GoodsAdapter. When there are more, a "more" view
 * opens GoodsMoreActivity for the full album. The album comes from newInstance, or from the
 * "albumDetails" argument when the fragment has arguments. On an item tap, an album of type "1"
 * passes the good to a hosting VideoGoods activity. Any other type starts AudioServer with the
 * album's goods and the tapped position, then opens AlbumGoodsActivity. onStart asks for storage
 * permission. downloadall queues every listed good through the adapter, so it needs getData to
 * have run first.
 */
package com.jalrevan.app.fragment.albumdetailsfragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalrevan.app.MyApplication;
import com.jalrevan.app.R;
import com.jalrevan.app.activity.AlbumGoodsActivity;
import com.jalrevan.app.activity.GoodsMoreActivity;
import com.jalrevan.app.activity.VideoGoods;
import com.jalrevan.app.adapter.GoodsAdapter;
import com.jalrevan.app.adapter.OnRVItemClickListener;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.model.SdGood;
import com.jalrevan.app.model.SdGoodAlbumDetails;
import com.jalrevan.app.server.AudioServer;
import com.jalrevan.app.utils.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramFragment extends BaseFragment implements OnRVItemClickListener {
    private RecyclerView albumProgramRecycler;
    private TextView albumProgramMore;
    private SdGoodAlbumDetails albumDetails;
    private GoodsAdapter albumDetailsAdapter;
    private List<SdGood> goodList;
    private boolean isvideo;

    public static final ProgramFragment newInstance(SdGoodAlbumDetails albumDetails) {
        ProgramFragment fragment = new ProgramFragment();
        fragment.setAlbumDetails(albumDetails);
        return fragment;
    }

    public static final ProgramFragment newInstance(SdGoodAlbumDetails albumDetails,boolean isvideo) {
        ProgramFragment fragment = new ProgramFragment();
        fragment.setAlbumDetails(albumDetails);
        fragment.setIsVideo(isvideo);
        return fragment;
    }

    public void setAlbumDetails(SdGoodAlbumDetails albumDetails) {
        this.albumDetails = albumDetails;
    }

    public void setIsVideo(boolean isvideo) {
        this.isvideo = isvideo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View details = inflater.inflate(R.layout.viewpager_album_program, container, false);
        initView(details);
        // When arguments exist, the value stored under "albumDetails" replaces the one given to
        // newInstance before getData reads it.
        Bundle args = getArguments();
        if (args != null) {
            albumDetails = (SdGoodAlbumDetails) args.getSerializable("albumDetails");
        }
        getData();
        // Sets up the FileDownloader library with the application context, ready for downloads
        // started from this list.
        FileDownloader.setup(getActivity().getApplicationContext());
        return details;
    }

    private void initView(View view) {
        albumProgramRecycler = view.findViewById(R.id.album_program_recycler);
        albumProgramRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        albumProgramRecycler.setHasFixedSize(true);
        albumProgramRecycler.setNestedScrollingEnabled(false);
        albumProgramRecycler.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        albumProgramMore = view.findViewById(R.id.album_program_more);
        albumProgramMore.setOnClickListener(onClickListener);
    }

    public void getData() {
        // Only the first 60 goods are listed here; the rest are reached via "more"
        if (albumDetails.getSdGoodAlbum().getGoodsCount() <= 60) {
            goodList = albumDetails.getSdGoodAlbum().getGoods();
        } else {
            goodList = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                goodList.add(albumDetails.getSdGoodAlbum().getGoods().get(i));
            }
        }
        if(albumDetails.getSdGoodAlbum().getGoodsCount()>60){
            albumProgramMore.setVisibility(View.VISIBLE);
        }else{
            albumProgramMore.setVisibility(View.GONE);
        }
        // The adapter is built on goodList, so the positions passed to onItemClick index goodList.
        albumDetailsAdapter = new GoodsAdapter(getContext(), goodList);
        albumDetailsAdapter.setOnItemClickListener(this);
        albumProgramRecycler.setAdapter(albumDetailsAdapter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.album_program_more:
                    // GoodsMoreActivity receives the album name, id and sub flag so it can list
                    // the whole album.
                    Bundle bundle = new Bundle();
                    bundle.putString("albumName", albumDetails.getSdGoodAlbum().getName());
                    bundle.putInt("albumId", albumDetails.getSdGoodAlbum().getId());
                    bundle.putBoolean("isSub", albumDetails.getSdGoodAlbum().isSub());
                    startActivity(GoodsMoreActivity.class, bundle);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // An album of type "1" hands the tapped good to the VideoGoods host and stops here. If the
        // host is any other activity, the tap has no effect.
        if (albumDetails.getSdGoodAlbum().getType().equals("1")) {
            FragmentActivity activity = getActivity();
            if (activity instanceof VideoGoods) {
                VideoGoods videoGoods = (VideoGoods) activity;
                videoGoods.play(goodList.get(position));
            }
            return;
        }
        // Clears albumBriefHtml on every listed good. When the album has 60 or fewer goods,
        // goodList is the album's own list, so the service bundle below carries the cleared
        // entries.
        for (int i = 0; i < goodList.size(); i++) {
            goodList.get(i).setAlbumBriefHtml("");
        }
        Intent intent = new Intent();
        intent.putExtra("albumId", albumDetails.getSdGoodAlbum().getId());
        intent.putExtra("goodId", goodList.get(position).getId());
        intent.putExtra("position", position);
        // "index" carries the same position as a string, for example position 3 becomes "3".
        intent.putExtra("index", position + "");
        // seekMax is the good's timeLenght times 1000, for example 180 becomes 180000.
        intent.putExtra("seekMax", goodList.get(position).getTimeLenght()*1000);
        // prevOver marks the first item, which has no previous good.
        if (position == 0) {
            intent.putExtra("prevOver", true);
        }
        // nextOver is set only when the page total is under 10 and the tapped item is the last one
        // listed. For example, with total 8 and 8 goods, tapping position 7 sets it.
        if (albumDetails.getPage().getTotalSize() < 10) {
            if (position == goodList.size()-1) {
                intent.putExtra("nextOver", true);
            }
        }
        // The service gets the ACTION_PLAY action with the album's full goods list, not the
        // trimmed goodList, together with the tapped position.
        Intent serviceIntent = new Intent(getContext(), AudioServer.class);
        serviceIntent.setAction("ACTION_PLAY");
        Bundle bundle = new Bundle();
        Serializable dataList = (Serializable) albumDetails.getSdGoodAlbum().getGoods();
        bundle.putSerializable("goodList", dataList);
        bundle.putInt("position",position);
        serviceIntent.putExtras(bundle);
        // From Android O onward, the service is started with startForegroundService, so it has to
        // promote itself to the foreground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(serviceIntent);
        } else {
            getActivity().startService(serviceIntent);
        }
        Log.e("debuginfo","infoinfo"+dataList+"goodsId:"+goodList.get(position).getId()+" position:"+position+" seekMax:"
                +goodList.get(position).getTimeLenght()*1000+" nextOver:"+ albumDetails.getPage().getTotalSize() );
        // Clears the brief HTML of the tapped entry in the album's full list as well.
        albumDetails.getSdGoodAlbum().getGoods().get(position).setAlbumBriefHtml("");
        Gson gson = new Gson();
        String jsonString = gson.toJson(goodList);
        Log.e("debuginfogood",jsonString);
        if (albumDetails.getSdGoodAlbum().getType().equals("1")) {
            FragmentActivity activity = getActivity();
            if (activity instanceof VideoGoods) {
                VideoGoods videoGoods = (VideoGoods) activity;
                videoGoods.play(albumDetails.getSdGoodAlbum().getGoods().get(position));
            }
        } else {
            // The player screen receives the intent built above and opens with the push_bottom_in
            // animation.
            startAnimationActivity(AlbumGoodsActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When write permission is missing, both read and write storage permissions are requested
        // together, with request code 200.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            return;
        }
    }
    /**
     * For each listed good, the file name is its id plus ".mp4" for type "1" or ".mp3" otherwise,
     * so id 42 gives "42.mp4". The download is started with the URL, that name, and the album and
     * good ids as strings. The entry "album" plus the album id in the "spdownload" preferences is
     * set to 0. Only the goods in goodList are queued, at most 60. The toast appears once, after
     * the loop.
     */
    public void downloadall(){
        for (SdGood good :goodList) {
            String url = good.getUrlPath();
            String fileName;
            if (albumDetails.getSdGoodAlbum().getType().equals("1")) {
                fileName = good.getId() + ".mp4";
            } else {
                fileName = good.getId() + ".mp3";
            }
            albumDetailsAdapter.download(url,fileName,albumDetails.getSdGoodAlbum().getId()+"",good.getId()+"");
            MyApplication.getContext().getSharedPreferences("spdownload",Context.MODE_PRIVATE)
                    .edit().putInt("album"+albumDetails.getSdGoodAlbum().getId(),0).commit();
        }
        Toast.makeText(getActivity(),"开始下载",Toast.LENGTH_SHORT).show();
    }
}
