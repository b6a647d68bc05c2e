package player;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import settings.VideoSettings;

/**
 * The video play list shared by the preview and the video screen: which videos are queued and
 * which one plays, and the player that is showing it (attached by the video screen while it is
 * open). Without an attached player, play commands do nothing and the state is idle.
 */
public final class PlayerController {

    /**
     * The player of the open video screen.
     */
    public interface Player {

        int STATE_IDLE = 0;
        int STATE_PAUSED = 1;
        int STATE_PLAYING = 2;

        int getState();

        void pause();

        void resume();

        /** The entity playing changed (e.g. a subtitle was added). */
        void onEntityChanged(ImageEntity entity);
    }

    /** A player that shows nothing, in a fixed state. */
    private static final class Stand implements Player {
        private final int state;

        Stand(int state) {
            this.state = state;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void onEntityChanged(ImageEntity entity) {
        }
    }

    private static final Player IDLE = new Stand(Player.STATE_IDLE);
    /** The video screen is on its way: a second request for it meanwhile opens no other. */
    private static final Player STARTING = new Stand(Player.STATE_PLAYING);

    private static final PlayerController INSTANCE = new PlayerController();

    private final List<ImageEntity> playList = new ArrayList<>();
    private ImageEntity playingEntity;
    private int openMode;
    private Player player = IDLE;

    private PlayerController() {
    }

    public static PlayerController getInstance() {
        return INSTANCE;
    }

    public VideoSettings getSettings() {
        return VideoSettings.getInstance();
    }

    /**
     * Queues the videos of list and marks entity as the one to play; openMode is how the caller
     * opens the player (0 = the video screen, 1 = within the preview).
     */
    public void setPlayList(List<ImageEntity> list, ImageEntity entity, int openMode) {
        playList.clear();
        for (ImageEntity item : list) {
            if (item.isVideo()) {
                playList.add(item);
            }
        }
        if (entity != null && !playList.contains(entity)) {
            playList.add(0, entity);
        }
        this.playingEntity = entity;
        this.openMode = openMode;
    }

    /** Queues the videos and counts as playing until the video screen attaches its player. */
    public void play(List<ImageEntity> list, ImageEntity entity, int openMode) {
        setPlayList(list, entity, openMode);
        if (player == IDLE) {
            player = STARTING;
        }
    }

    public List<ImageEntity> getPlayList() {
        return playList;
    }

    public ImageEntity getPlayingEntity() {
        return playingEntity;
    }

    public void setPlayingEntity(ImageEntity entity) {
        this.playingEntity = entity;
    }

    public int getOpenMode() {
        return openMode;
    }

    /** The video screen's player, while it is open. */
    public void attach(Player player) {
        this.player = player == null ? IDLE : player;
    }

    public void detach(Player player) {
        if (this.player == player || this.player == STARTING) {
            this.player = IDLE;
        }
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player.getState() == Player.STATE_PLAYING;
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    /**
     * Takes over the changed values of a queued video (its entry is replaced) and tells the
     * player when it is the one playing.
     */
    public void updateEntity(ImageEntity entity) {
        int index = playList.indexOf(entity);
        if (index >= 0) {
            playList.set(index, entity);
        }
        if (entity.equals(playingEntity)) {
            playingEntity = entity;
            player.onEntityChanged(entity);
        }
    }

    /** A video was deleted or moved away: it leaves the queue. */
    public void onItemRemoved(long id, ImageEntity entity) {
        for (int i = playList.size() - 1; i >= 0; i--) {
            if (playList.get(i).getId() == id || playList.get(i).equals(entity)) {
                playList.remove(i);
            }
        }
    }
}
