/*
 * Saves the notification stack to a byte array and rebuilds it from one, and passes level and hit
 * events on to other game systems. Each saved record is a true flag, the payload length, the type
 * code from getType and the payload written by writeTo; a false flag ends the list. load reads the
 * records in the same order and inserts each rebuilt notification at the back of the stack, so the
 * order survives a save and load.
 */
package app.notification;

import app.game.Pasture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotificationManager2 {
    Pasture game;

    public NotificationStack stack;

    public NotificationManager2( Pasture pasture )
    {
        this.game = pasture;
        stack = new NotificationStack( pasture );
    }

    public void onStart()
    {
    }

    public void load(byte[] data) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream( in );
        Notification2 notification;
        // each record: continue flag, payload size, type, payload
        while (input.readBoolean() == true) {
            int size = input.readInt();
            short type = input.readShort();
            byte[] buffer = new byte[size];
            input.read(buffer);
            notification = null;
            // Type 5 reads its payload but rebuilds nothing, and an unknown type falls back to a
            // plain Notification2.
            switch (type) {
                case 2:
                    notification = new NewItemNotification(this);
                    break;
                case 1:
                    notification = new ChallengeNotification(this, this.game);
                    break;
                case 3:
                    notification = new GiftNotification(this);
                    break;
                case 4:
                    notification = new GiftNotification2(this);
                    break;
                case 5:
                    break;
                default:
                    notification = new Notification2(this);
                    break;
            }
            if (notification != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                DataInputStream reader = new DataInputStream(stream);
                notification.readFrom(reader);
                // insert appends at the tail, so cards keep the head-first order in which save
                // wrote them.
                stack.insert(notification);
            }
        }
    }

    public byte[] save() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream( out );

        Notification2 notification = stack.getFirst();
        ByteArrayOutputStream buffer;
        byte[] data;
        while (notification != null) {
            output.writeBoolean(true);
            buffer = new ByteArrayOutputStream();
            // Each payload goes into its own buffer first so that its length can be written ahead
            // of it.
            notification.writeTo(new DataOutputStream(buffer));
            data = buffer.toByteArray();
            output.writeInt(data.length);
            // Length comes before type, the same order in which load reads them.
            output.writeShort(notification.getType());
            output.write(data);
            notification = notification.getNext();
        }
        output.writeBoolean(false);
        return out.toByteArray();
    }

    /**
     * Checks the challenge sign on every level, then triggers sign 17 at level 0 and sign 4 at
     * level 8 or above.
     */
    public void onLevelReached( int level)
    {
    	game.challengeSign.checkComplete();

        if ( level == 0 )
        {
            game.signManager.triggerSign(17);
        }
        if ( level >= 8 )
        {
            game.signManager.triggerSign(4);
        }
    }

    /**
     * Two independent thresholds: |impactX| > 50 with power > 10 spawns and plays effect 1, and
     * |impactX| > 70 with power > 20 adds 1 to the score. Example: impactX -60 with power 25
     * triggers only the effect.
     */
    public void onHit( float impactX , float impactY , float sficker , float sender , float power )
    {
        if ( Math.abs( impactX ) > 50 && power > 10.0f )
        {
        	game.effects.spawn(1, sficker, sender, power);
        	game.effects.play(1);
        }
        if ( Math.abs( impactX ) > 70 && power > 20.0f )
        {
        	game.scoreTracker.add(1);
        }
    }

}
