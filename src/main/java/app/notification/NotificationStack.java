/*
 * Keeps notifications in a linked list that starts at head, and shows the first three as a fanned
 * stack where each card sits 6 units left of, and behind, the one before it. The stack adds itself
 * to the game at z 20 the first time it is used. enqueue puts a new card at the front and insert
 * appends one at the back; both go through positionItem, which slides the card up from y -120 and
 * shifts the cards behind it. removeFront slides the front card down and lays out the rest again
 * with layoutQueue.
 */
package app.notification;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;

import app.challenge.Challenge;
import app.game.Pasture;

import app.shop.ItemData;
import app.shop.ProgressRegistry;

public class NotificationStack extends CCNode {
    private boolean started = false;
    private Notification2 head;

    private Pasture game;

    public NotificationStack(Pasture game)
    {
    	this.game = game;
    }

    /**
     * Called lazily by insert and enqueue when the stack has not started yet or has no parent;
     * init runs before the stack is added to the game.
     */
    private void attach()
    {
        started = true;
        init();
        game.addChild( this , 20);
    }

    /**
     * Cards already on the stack get a new z, a new shown flag and a 1 s slide to their slot. A
     * card not yet added, for example one that was at depth 3, is added through positionItem
     * instead.
     */
    private void layoutQueue()
    {
        Notification2 noti = head;
        float x , targetX = game.getViewSize().width * 0.5f;
        int i;
        for ( i = 0 ; noti != null && i < 3 ; noti = noti.getNext() , i++ )
        {
            if ( noti.parent() == this )
            {
                reorderChild( noti , -i );
                noti.setShown( i == 0 );
                // With a view width of 800 the slots are at x 400, 394 and 388.
                x = targetX - i * 6.0f;
                noti.stopAllActions();
                noti.runAction( CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f, x, 0));
            }
            else
            {
                positionItem( noti , i );
            }
        }
    }

    public void removeFront()
    {
        Notification2 noti = head;
        if ( noti == null )
        {
            return;
        }
        // Raising the leaving card to z 1 keeps it above the others while it slides down to y
        // -120; it stays a child of the stack.
        reorderChild( noti , 1 );

        CCActionInterval.CCMoveTo moveAway = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f, game.getViewSize().width * 0.5f, -120.0f);
        head.runAction( moveAway );

        head = head.getNext();
        if ( head != null )
        {
            layoutQueue();
        }
    }

    /**
     * Appends at the tail and finds the new card's depth by walking from head. positionItem
     * ignores depths of 3 or more, so such cards stay off screen until layoutQueue reaches them.
     */
    void insert( Notification2 notification )
    {
        if ( !started || parent() == null )
        {
            attach();
        }

        int i = 0;
        if ( head != null )
        {
            head.append( notification );
            Notification2 walk = head;
            while ( walk != notification )
            {
                walk = walk.getNext();
                i++;
            }
            positionItem( notification , i );
        }
        else
        {
            positionItem( notification , 0 );
            head = notification;
        }
    }

    /**
     * Positions and animates the notification at the given stack depth and shifts the ones behind it
     */
    public void positionItem( Notification2 notification , int nesting )
    {
        if ( nesting >= 3 )
        {
            return;
        }
        // init runs every time a card is positioned, before its shown state is set.
        notification.init();
        notification.setShown(( nesting == 0 ));

        // A card's z is minus its depth, so the front card draws on top.
        addChild( notification , -nesting );

        float x = ( game.getViewSize().width * 0.5f ) - nesting * 6.0f;
        notification.setPosition( x , -120.0f );

        CCActionInterval.CCMoveTo moveUp = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.7f, x, 0);
        notification.runAction( moveUp );

        // Each following card moves one more 6-unit step left and down to its own getOffset, then
        // runs its createAction.
        nesting++;
        Notification2 slider = notification.getNext();
        while ( slider != null && nesting < 3 )
        {
            slider.stopAllActions();
            CCActionInterval.CCMoveTo move = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.7f, x -= 6.0f, -slider.getOffset());
            CCAction action = CCActionInterval.CCSequence.actions( move , slider.createAction());
            slider.runAction( action );
            slider = slider.getNext();
            nesting++;
        }

        // Only the card pushed to depth 3 is moved here; it slides down to y -120.
        if ( slider != null )
        {
            // one more to disappear
            CCAction disappearingMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.7f, x -= 6.0f, -120.0f);
            slider.runAction( disappearingMove );
        }
    }

    /**
     * Returns the first notification of the stack
     */
    public Notification2 getFirst()
    {
        return head;
    }

    public void addChallenge( Challenge challenge )
    {
        ChallengeNotification notification = new ChallengeNotification( game.notificationManager , game );
        // The challenge's target becomes the score shown and saved by the card.
        int score = challenge.getTarget();
        notification.showResult( score , challenge.getReward() );
        enqueue( notification );
    }
    
    public void addGift()
    {
    	enqueue( new GiftNotification( game.notificationManager ) );
    }

    public void addItem( int which)
    {
        ItemData item = ProgressRegistry.getInstance().findItem( which );

        NewItemNotification notification = new NewItemNotification( game.notificationManager );
        notification.setItem( item );
        enqueue( notification );
    }

    /**
     * The new card becomes head with the old head linked behind it; positioning it at depth 0
     * pushes the others back.
     */
    public void enqueue( Notification2 notification )
    {
        if ( !started || parent() == null )
        {
            attach();
        }
        if ( head != null )
        {
            notification.append( head );
        }
        positionItem( notification , 0 );
        head = notification;
    }

    public void addBonus()
    {
        enqueue( new GiftNotification2( game.notificationManager ) );
    }

}
