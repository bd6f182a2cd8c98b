/*
 * Builds a scrollable, touch-aware column of player score rows for the side panel. init asks the
 * main group's login helper for scores. The success callback runs onScoresLoaded, which creates
 * one PlayerRowNode per entry, sorts the rows by rank and sets the content height. It then posts
 * layout, current-player highlighting and avatar loading to the GL thread. Touches move between
 * the none, button and scroll states, and update turns the accumulated drag into a clamped
 * vertical position while reporting the scroll fraction to the owning SidePanelNode.
 */
package app.friends.ui;

import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;

import app.config.RemoteConfig;
import app.game.Pasture;
import app.loading.ConfirmDialogScene;
import app.loading.LoadingScene;
import app.loading.MainMenuScene;
import app.loading.UiSpriteFrames;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Show a list of players scores.
 *
 */
public class LeaderboardListNode extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{

    // #### UI Elements
    private float viewHeight;
    private float rowWidth = 154.0f;
    private ArrayList<PlayerRowNode> rows;
    private SidePanelNode owner;


    // ##### Members

    private boolean scrollable = false;
    /**
     * Held in GL coordinates, not node space; while scrolling it moves forward on each move event,
     * so each event contributes only its own step.
     */
    protected CGGeometry.CGPoint touchStartPoint = new CGGeometry.CGPoint();
    protected int touchState = TOUCHSTATE_NONE;
    protected int touchedIndex;

    private CCScene scene;
    private UiSpriteFrames assets;
    private RemoteConfig gameData;

    // Touch state identifiers
    private static final int TOUCHSTATE_NONE	= 0;
    private static final int TOUCHSTATE_SCROLL	= 1;
    private static final int TOUCHSTATE_BUTTON	= 2;

    /**
     * Only stores dependencies; scores are not requested until init runs. viewHeight is the
     * visible clip height and is the lower bound of the scrolled position.
     */
    public LeaderboardListNode( CCScene scene, UiSpriteFrames assets, RemoteConfig gameData,
                                float viewHeight, SidePanelNode owner )
    {
        this.rows = new ArrayList<>();
        this.scene = scene;
        this.assets = assets;
        this.gameData = gameData;
        this.viewHeight = viewHeight;
        this.owner = owner;
    }

    /**
     * Reads the buffer from the end: with three scores, index 2 takes entry 0 and index 0 takes
     * entry 2, so the descending loop in onScoresLoaded appends rows in buffer order.
     */
    private void addRow(MainGroup main, int index, LeaderboardScoreBuffer scores){
        LeaderboardScore score = scores.get(scores.getCount() - 1 - index);
        PlayerRowNode row = new PlayerRowNode(main,  assets, gameData);
        row.bind(score.getScoreHolder(), score.getScoreHolderDisplayName(), score.getRawScore(), score.getRank());
        rows.add( row );
    }

    /**
     * Starts at 3 points of padding; onScoresLoaded adds 45 per row and 3 between rows, so three
     * rows give 3 + 135 + 6 = 144.
     */
    private float contentHeight = 3.0f;

    /**
     * Each supported scene type exposes the main group through a different accessor; any other
     * scene is logged and yields null.
     */
    private MainGroup getMainGroup()
    {
        MainGroup main = null;
        if (scene instanceof Pasture)
        {
            main = ((Pasture) scene).getGroup();
        }
        else if (scene instanceof ConfirmDialogScene)
        {
            main = ((ConfirmDialogScene) scene).getMainGroup();
        }
        else if (scene instanceof MainMenuScene)
        {
            main = ((MainMenuScene) scene).getActivity();
        }
        else if (scene instanceof LoadingScene)
        {
            main = ((LoadingScene) scene).getMainGroup();
        }
        else
        {
            Log.e( "C&S", "FbProfileListNode#getCorrectMain() - called for wrong specialization of CCScene");
        }
        return main;
    } 

    private void onScoresLoaded(Leaderboard leaderboard, LeaderboardScoreBuffer scores){

        // Get the main activity.
        final MainGroup main = getMainGroup();

        // Create the rows
        for (int i = scores.getCount()-1; i >= 0; i--)
        {
            addRow(main, i, scores);
            contentHeight += 45.0f;
            if (i != 0)
                contentHeight += 3.0f;
        }

        // Bubble sort into ascending rank: removing the previous row and re-inserting it at i
        // swaps the pair, so ranks [3, 1] become [1, 3]. Passes repeat until one makes no swap,
        // and equal ranks keep their order.
        int size = rows.size();
        boolean hasChanged;
        do {
            hasChanged = false;
            for (int i = 1; i < size; i++) {
                PlayerRowNode current = rows.get(i);
                PlayerRowNode previous = rows.get(i - 1);
                if (current.getRank() < previous.getRank()) {
                    rows.remove(i - 1);
                    rows.add(i, previous);
                    hasChanged = true;
                }
            }
        } while (hasChanged);

        // Lay out the rows on the GL thread.
        main.runOnGlThread(new Runnable(){
            @Override
            public void run() {
                // Are we already logged in?
                if(main.googleLogin.getClient() == null ){
                    // Without a signed-in client the rows are never added as children, so nothing
                    // is drawn.
                    return;
                }

                // Get the ID of current player.
                PlayersClient playersClient = Games.getPlayersClient(main, main.googleLogin.getClient().getSignedInAccount());
                // Blocks the GL thread for at most 300 ms. An interruption, failure or timeout
                // leaves the ID null, and then no row matches in layoutRow, so none is
                // highlighted.
                Task<String> task = playersClient.getCurrentPlayerId();
                String currentPlayerId = null;
                try{
                    currentPlayerId = Tasks.await(task, 300, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignore){
                } catch (ExecutionException ignore){
                } catch (TimeoutException ignore){
                }

                // Lay out the rows, highlighting the current player.
                float y = 24;
                ArrayList<AvatarSprite> avatarSprites = new ArrayList<>();
                // Stacks rows upward from y 24 in steps of 48, starting with the highest rank
                // number: ranks 1, 2 and 3 land at y 120, 72 and 24, putting rank 1 on top.
                for( int i=rows.size()-1; i>=0; i--) {
                    PlayerRowNode row = rows.get(i);
                    layoutRow(row, currentPlayerId, y);
                    y += 48;
                    avatarSprites.add( row.getIcon() );
                }

                // Load images in a separate thread.
                main.googleLogin.loadIcons(avatarSprites);

            }
        });

        // Set contentSize
        scrollable = contentHeight > viewHeight;
        // Runs right away, before the posted layout; scrolling is enabled only when the rows
        // overflow the visible height.
        setContentSize( rowWidth, contentHeight );
    }

    private void layoutRow(PlayerRowNode row, String currentPlayerId, float y){
        row.initHighlighted( row.getPlayerId().equals(currentPlayerId ));
        row.setAnchorPoint(0.5f,0.5f);
        row.setPosition(rowWidth * 0.5f, y);
        addChild(row);
    }

    // ## Util Methods

    public void unhighlightRows(ArrayList<PlayerRowNode> rows)
    {
        // Reset button scales
        for (int i=rows.size()-1; i>=0; i--)
        {
            PlayerRowNode row = rows.get(i);
            // Stops a running scale-up (tag 42) so that it cannot override the scale back to 1.
            row.stopActionByTag(42);
            scaleDown(row);
        }
    }

    /**
     * Checks rows from last to first and returns the hit row's index, or -1; the point must
     * already be in this node's space.
     */
    protected int hitTestIndex(ArrayList<PlayerRowNode> children, CGGeometry.CGPoint globalTouchLocation)
    {
        // Determine if we clicked on a row
        for (int i=children.size()-1; i>=0; i--)
        {
            PlayerRowNode row = children.get(i);
            if (this.hitTest(row, globalTouchLocation))
            {
                return children.indexOf(row);
            }
        }
        return -1;
    }


    /**
     * Tests against the node's unscaled content rectangle placed by its anchor, with edges
     * excluded. A 154 by 45 node anchored at its centre at (77, 24) accepts x in (0, 154) and y in
     * (1.5, 46.5).
     */
    protected boolean hitTest(CCNode node, CGGeometry.CGPoint point)
    {
        float w = node.contentSize().width;
        float h = node.contentSize().height;
        float x = node.position.x;
        float y = node.position.y;

        return (point.x > (x - w * node.anchorPoint().x) &&
                point.x < (x + w * (1.0f - node.anchorPoint().x)) &&
                point.y > (y - h * node.anchorPoint().y) &&
                point.y < (y + h * (1.0f - node.anchorPoint().y)));
    }

    // ##### Actions

    public void scaleDown(CCNode node)
    {
        node.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f));
    }

    public void scaleUp(CCNode node)
    {
        // Skips while a scale-up is running so repeated presses don't stack actions.
        if (node.getActionByTag(42) != null)
            return;
        CCAction scaleAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.04f);
        scaleAction.setTag(42);
        node.runAction(scaleAction);
    }

    private float scrollVelocity;

    // ## CCTouch Events

    @Override
    public boolean ccTouchBegan(UITouch touch)
    {
        if (touchState != TOUCHSTATE_NONE)
            return false;

        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);
        CGGeometry.CGPoint localLocation = convertToNodeSpace(location);
        touchStartPoint.set(location);

        // Returning true claims the touch, so the dispatcher sends its later events here.
        touchedIndex = hitTestIndex(rows, localLocation);
        if (touchedIndex != -1)
        {
            touchState = TOUCHSTATE_BUTTON;
            scaleUp(rows.get(touchedIndex));
            return true;
        }
        touchState = TOUCHSTATE_NONE;
        return false;
    }

    @Override
    public void ccTouchCancelled(UITouch touch)
    {
        ccTouchEnded(touch);
    }

    @Override
    public void ccTouchEnded(UITouch touch)
    {
        if (touchState == TOUCHSTATE_NONE)
            return;

        unhighlightRows(rows);
        scrollVelocity = 0;

        touchState = TOUCHSTATE_NONE;
    }

    @Override
    public void ccTouchMoved(UITouch touch)
    {
        if (touchState == TOUCHSTATE_NONE)
            return;

        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);

        float diffX = location.x - touchStartPoint.x;
        float diffY = location.y - touchStartPoint.y;
        float diffLengthSquare = diffX * diffX + diffY * diffY;

        if (touchState == TOUCHSTATE_BUTTON)
        {
            // A drag over 20 points (compared squared) turns a row press into a scroll when the
            // content overflows. Otherwise the touch is dropped and its later events are ignored.
            if (diffLengthSquare > 20.0f*20.0f)
            {
                unhighlightRows(rows);
                if (scrollable) {
                    touchState = TOUCHSTATE_SCROLL;
                    touchStartPoint = location;
                    scrollVelocity = 0;
                }
                else
                {
                    touchState = TOUCHSTATE_NONE;
                }
            }
        }
        else if (touchState == TOUCHSTATE_SCROLL)
        {
            scrollVelocity += diffY;
            touchStartPoint = location;
        }
    }

    // ## CCNode Methods

    @Override
    public void init()
    {
        super.init();

        // Set contentSize
        setContentSize( rowWidth , 45.0f );

        // Asynchronously load the scores
        MainGroup main = getMainGroup();
        // The score buffer is released only after onScoresLoaded has read it. Until then the
        // one-row content size set above stands.
        main.googleLogin.loadScores( new OnSuccessListener<LeaderboardsClient.LeaderboardScores>() {
            @Override
            public void onSuccess(LeaderboardsClient.LeaderboardScores leaderboardScores) {
                onScoresLoaded(leaderboardScores.getLeaderboard(),leaderboardScores.getScores());
                leaderboardScores.release();
            }
        });
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Enables update, which applies the scroll each frame; onExit undoes both registrations in
        // reverse order.
        this.scheduleUpdate();
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }

    @Override
    public void onExit()
    {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        this.unscheduleUpdate();
        super.onExit();
    }

    @Override
    public void update(float delta)
    {
        if (touchState == TOUCHSTATE_SCROLL)
        {
            // The position is clamped between viewHeight and contentHeight, but the slider
            // fraction uses the unclamped py, which setSliderPosition clamps again. With
            // viewHeight 200 and contentHeight 344, py 272 gives 1 - 72 / 144 = 0.5.
            float px = position.x, py = position.y + scrollVelocity;
            if (py >= viewHeight && py <= contentHeight) {
                setPosition(px, py);
            }
            else if (py < viewHeight) {
                setPosition(px, viewHeight);
            }
            else if (py > contentHeight) {
                setPosition(px, contentHeight);
            }
            float scrollDiff = contentHeight - viewHeight;
            if (scrollDiff > 0) {
                owner.setSliderPosition(1.0f - (py - viewHeight) / (scrollDiff));
            }
            // Clearing the drag makes each move apply exactly once.
            scrollVelocity = 0;
        }
    }
}
