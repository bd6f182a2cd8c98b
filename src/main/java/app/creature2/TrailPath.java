/*
 * Plans a unit's route to a target as a list of waypoints and steps the unit through it.
 * computePath tests the straight line from start to target against obstacles, grid column by grid
 * column. When the line hits one, it inserts corner points around the nearest hit obstacle ahead
 * of the target, which always stays the last waypoint. advance moves to the next waypoint and
 * replans from the unit's position when only the target remains, so every detour is followed by a
 * fresh check. With debugDraw set, each plan is also recorded in a shared TrailRenderer node,
 * which draws recent routes and obstacle extents as OpenGL ES 1.0 lines.
 */
package app.creature2;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import app.entities.WorldEntity;
import app.game.Movable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class TrailPath {
	public static boolean debugDraw = false;

	/**
	 * Scene node that draws the stored routes and segments, with x scaled by scale and y by
	 * 4*scale.
	 */
	public static class TrailRenderer extends CCNode implements CCRGBAProtocol {
		private ccColor3B tint = new ccColor3B(0xff,0xff,0xff);
		private float alpha = 1.0f;
		private float scale = 1.0f;
		
		private FloatBuffer lineBuffer;
		private int lineVertexCount;

		private FloatBuffer pathBuffer = null;
		private int pathCount = 0;
		
		/**
		 * Holds up to six recent routes, oldest first; each route's vertex count sits at the same
		 * position in historyCounts.
		 */
		private LinkedList<FloatBuffer> history = new LinkedList<FloatBuffer>();
		private LinkedList<Integer> historyCounts = new LinkedList<Integer>();
		
		private float scaleX2(float x) {
			return (x)*scale;
		}

		private float scaleY2(float y) {
			// Vertical coordinates are stretched fourfold, matching the tileMapHeight*4 used by
			// layout.
			return 4*y*scale;
		}

		/**
		 * Stores the route as a line strip that starts at the owner's current position and then
		 * visits each waypoint, so l waypoints give l+1 vertices. Once more than five routes are
		 * held, the oldest is dropped before adding, which keeps at most six.
		 */
		public void recordPath(TrailPath path) {
			int l = path.xs.size();
			float[] ps = new float[(l+1)*2];
			ps[0] = scaleX2(path.owner.getPosition().x);
			ps[1] = scaleY2(path.owner.getPosition().y);
			for (int i=0; i<l; i++) {
				float x = path.xs.get(i).floatValue();
				float y = path.ys.get(i).floatValue();
				ps[((i+1)*2)+0] = scaleX2(x);
				ps[((i+1)*2)+1] = scaleY2(y);
			}
			pathBuffer = toFloatBuffer(ps);
			pathCount = l+1;

			if (history.size() > 5) {
				history.poll();
				historyCounts.poll();
			}
			history.add(pathBuffer);
			historyCounts.add(pathCount);			
		}
		
		/**
		 * Turns each live entity into a horizontal segment spanning its x ± its speed at its y,
		 * four floats per segment. Dead entities are skipped, and an empty list gives an empty
		 * buffer.
		 */
		public void buildSegments(ArrayList<WorldEntity> collidables) {
			ArrayList<float[]> ps = new ArrayList<float[]>();
			for (WorldEntity o : collidables) {
				if (o.isAlive()==false) continue;
				CGPoint pos = o.getPosition();
				float rd = o.getSpeed();
				ps.add(new float[]{scaleX2(pos.x-rd), scaleY2(pos.y), scaleX2(pos.x+rd), scaleY2(pos.y)});
			}

			// This counts segments, not vertices; draw passes twice this count to GL_LINES.
			lineVertexCount = ps.size();
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ps.size()* (2*2 * 4));
	        byteBuffer.order(ByteOrder.nativeOrder());
	        FloatBuffer fb = byteBuffer.asFloatBuffer();
	        for (float[] p : ps) {
	        	fb.put(p);
	        }
			fb.position(0);
			lineBuffer = fb;
		}
		
		/**
		 * Centers a map of tileMapWidth by tileMapHeight*4 units, scaled by scale, in the frame.
		 * For example, an 800-wide frame and a 400-wide map at scale 1.5 give an x offset of (800
		 * - 600) / 2 = 100.
		 */
		public void layout(CGSize frameSize, float tileMapWidth, float tileMapHeight) {
			init();
			setAnchorPoint(0, 0);
			setPosition(0, 0);		
			
			scale = Math.min(frameSize.width / tileMapWidth, frameSize.height / tileMapHeight*4);
			setPosition((frameSize.width - tileMapWidth*scale) * 0.5f, (frameSize.height - (tileMapHeight*4)*scale) * 0.5f);
			
			
		}
		/**
	     * Creates a FloatBuffer from an arry of floats.
	     * <p>
	     * The data is put into the buffer well aligned and rewinded.
	     *
	     * @param array The float array
	     * @return A buffer containing the array data
	     */
	    protected FloatBuffer toFloatBuffer(float[] array) {
	        // Create a FloatBuffer with the size of the array
	        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
	        bb.order(ByteOrder.nativeOrder());
	        FloatBuffer fb = bb.asFloatBuffer();
	        fb.put(array);
	        fb.position(0);
			return fb;
	    }
	
		@Override
		public ccColor3B color() {
			return tint;
		}

		@Override
		public void draw() {
			// The lines use only vertex positions and a flat colour, so texture and per-vertex
			// colour arrays are switched off here and switched back on at the end.
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
	        
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
	        GLES10.glLineWidth(3);
	        
	        int z = 0;
	        int zl = history.size();
	        while (z < zl) {

            	// Colour follows list position: the oldest route (z 0) gets a = 1, giving (0.5,
            	// 0.3, 0), and the sixth route (z 5) gets a = 0, giving pure red.
            	float a = 1.0f - (float)z * 1.0f / 5.0f;
	        	float r = 1.0f - 0.5f*a;
	        	float g = 0.3f*a;
	        	float b = 0;
	        	GLES10.glColor4f(r, g, b, alpha);
	        	
		        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, history.get(z));
		        GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, 0, historyCounts.get(z));

	        	z++;
	        }

	        GLES10.glLineWidth(7);

	        if (lineBuffer != null) {
	        	GLES10.glColor4f(1, 1, 0, alpha);

	        	GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, lineBuffer);
		        // Each segment supplies two vertices.
		        GLES10.glDrawArrays(GLES10.GL_LINES, 0, 2*lineVertexCount);
	        }

	        GLES10.glLineWidth(1);

	        GLES10.glColor4f(1, 1, 1, 1);
	        
	        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
	        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

	        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	        
		}

		@Override
		public int opacity() {
			// Maps alpha from 0..1 to 0..255; setOpacity does the reverse.
			return Math.round(alpha*255.0f);
		}

		@Override
		public void setColor(int r, int g, int b) {
			tint.set(r, g, b);
		}

		@Override
		public void setColor(ccColor3B color) {
			tint.set(color);
		}

		@Override
		public void setOpacity(int v) {
			this.alpha = (float)v / 255.0f;
		}

		@Override
		public void setOpacityModifyRGB(boolean b) {
		}
	}

	BattleUnit owner;
	/**
	 * Parallel waypoint lists whose last entry is always the target.
	 */
	ArrayList<Float> xs = null;
	ArrayList<Float> ys = null;
	/**
	 * Index of the waypoint being walked to; currentX and currentY hold its coordinates.
	 */
	int index = 0;
	CGPoint endPoint = new CGPoint();
	float currentX = 0;
	float currentY = 0;
	/**
	 * Obstacle the previous plan detoured around; if the next plan finds the same one first, it
	 * goes straight to the target instead of detouring again.
	 */
	private Movable lastObstacle;

	public TrailPath(BattleUnit owner) {
		this.owner = owner;
		xs = new ArrayList<Float>();
		ys = new ArrayList<Float>();
	}

	private static TrailRenderer instance;
	/**
	 * Lazily creates the single renderer shared by every path.
	 */
	public static TrailRenderer getInstance() {
		if (instance == null) instance = new TrailRenderer();
		return instance;
	}
	
	
	/**
	 * Returns true while there is a waypoint to walk to. Stepping onto an intermediate waypoint
	 * just loads it. Stepping onto the target replans from the owner's position and resets index
	 * to 0. Stepping past the target ends the route and forgets lastObstacle. With three corners
	 * plus the target, two calls move to corners 2 and 3, the third replans, and a replan holding
	 * only the target ends on the call after it.
	 */
	public boolean advance() {
		index++;
		if (index < xs.size()-1) {
			currentX = xs.get(index).floatValue();
			currentY = ys.get(index).floatValue();			
			return true;
		}
		if (index < xs.size()) {
			CGPoint pp = owner.getPosition();
			computePath(pp.x, pp.y, endPoint.x, endPoint.y);
			return true;
		}
		lastObstacle = null;
		return false;
	}

	/**
	 * Replaces the route with a plan from (sx, sy) to (tx, ty).
	 */
	public void computePath(float sx, float sy, float tx, float ty) {
		endPoint.set(tx, ty);
		xs.clear();
		ys.clear();
		index = 0;
		xs.add(Float.valueOf(tx));
		ys.add(Float.valueOf(ty));

		// Vertical moves skip the obstacle check, which also keeps the slope m below from dividing
		// by zero.
		if (sx == tx) {
			currentX = xs.get(index).floatValue();
			currentY = ys.get(index).floatValue();
			return;
		}
		
		float c = owner.world.grid.getCellSize();
		float lx = Math.min(sx, tx);
		float hx = Math.max(sx, tx);
		// The line y = m*x + b through start and target is used for every hit test.
		float m = (sy-ty)/(sx-tx);
		float b = sy-m*sx;
		
		// Columns are scanned from the lower x end, whatever the direction of travel.
		float x = sx;
		if (sx > tx) x = tx;
		
		Movable closestFound = null;
		float closestDist = Float.MAX_VALUE;
		boolean loop = true;
		while (loop) {
			closestFound = null;
			closestDist = Float.MAX_VALUE;
			ArrayList<Movable> obstacles = 
					(ArrayList<Movable>) owner.world.grid.getColumn(x, 0).get(1);
			for (Movable o : obstacles) {
				if (o.isAlive()==false) continue;
				CGPoint pos = o.getPosition();
				// Only kind-1 obstacles block, and each is treated as a box 44 wide and 22 high
				// around its position.
				if (o.getKind() != 1) continue;
				float rd = 22;
				float lx2 = pos.x - rd;
				float hx2 = pos.x + rd;
				float cx3 = (pos.y-11-b)/m;
				float cx4 = (pos.y+11-b)/m;
				float cy1 = m*lx2+b;
				float cy2 = m*hx2+b;
				
				boolean collides = false;
				// These catch the line crossing the box's bottom or top edge inside both the box's
				// x range and the route's x range.
				collides |= (cx3 < hx && cx3 > lx && lx2 < cx3 && cx3 < hx2);
				collides |= (cx4 < hx && cx4 > lx && lx2 < cx4 && cx4 < hx2);
				
				// These catch the line's height at the box's left or right edge falling inside the
				// box.
				collides |= (pos.y-11 < cy1 && cy1 < pos.y+11 && lx2 < hx && lx2 > lx);
				collides |= (pos.y-11 < cy2 && cy2 < pos.y+11 && hx2 < hx && hx2 > lx);
				
				if (collides) {
					// find the closest object
					float clx = pos.x - sx;
					// Vertical distance counts double, so candidates are ranked by dx² + 4dy².
					float cly = (pos.y - sy)*2;
					float dist = (clx*clx+cly*cly);
					if (dist < closestDist) {
						closestFound = o;
						closestDist = dist;
					}
				}
			}
			
			// Scanning continues until a column holds a hit. With sx 0, tx 100 and cell size 40,
			// the columns at x 0, 40, 80 and 120 are checked before it stops.
			if (closestFound == null) {
				if (sx > tx) {
					loop = (x < sx);
					x += c;
				} else {
					loop = (x < tx);
					x += c;
				}
			} else {
				loop = false;
				if (closestFound == lastObstacle) {
					lastObstacle = null;
					break;
				}
				
				lastObstacle = closestFound;
				
				CGPoint pos = closestFound.getPosition();
				// Corners sit 22 plus the obstacle's speed to either side and 11 above or below
				// its position.
				float rd = 11 + 11 + closestFound.getSpeed();
				float destX = rd;
				float destY = 11;
				// This picks the target corner on the target's side of the obstacle; the start
				// corner below is on the start's side.
				if (tx < pos.x) {
					destX = -destX;
				}
				if (ty < pos.y) {
					destY = -destY;
				}
				float destX2 = rd;
				float destY2 = 11;
				if (sx < pos.x) {
					destX2 = -destX2;
				}
				if (sy < pos.y) {
					destY2 = -destY2;
				}

				// walk around the obstacle's corners from the start side to the target side
				boolean addedLast = false;
				int ii = 0;
				// Each pass adds the current corner, then moves one coordinate toward the target
				// corner, with the axis chosen at random. The target corner is added last, so a
				// detour has one to three points.
				while (!addedLast) {
					if (destX2 == destX && destY2 == destY) {
						addedLast = true;
					}
	
					float xx = pos.x + destX2;
					float yy = pos.y + destY2;
					if (Math.random() < 0.5) {
						if (destY2 != destY) {
							destY2 = destY;
						} else if (destX2 != destX) {
							destX2 = destX;
						}
					} else {
						if (destX2 == destX) {
							if (destY2 != destY) {
								destY2 = destY;
							}
						} else {
							destX2 = destX;
						}
					}
					
					// A corner outside the world is moved to the opposite side of the obstacle.
					if (xx < 0) xx += rd*2; 
					if (xx > owner.world.getWorldWidth()) xx -= rd*2; 
					if (yy < 0) yy += 22; 
					if (yy > owner.world.getWorldHeight()) yy -= 22; 
					// Inserting at ii keeps the corners in walking order ahead of the target.
					xs.add(ii, Float.valueOf(xx));
					ys.add(ii, Float.valueOf(yy));
					ii++;
				}
			}
		}

		// The walk starts at the first point, which is a corner if one was added.
		currentX = xs.get(index).floatValue();
		currentY = ys.get(index).floatValue();			

		if (debugDraw) {
			getInstance().recordPath(this);
		}
	}

	/**
	 * Sets a direct route to (x, y) without any obstacle check, leaving lastObstacle unchanged.
	 */
	public void setPoint(float x, float y) {
		endPoint.set(x, y);
		xs.clear();
		ys.clear();
		index = 0;
		xs.add(Float.valueOf(x));
		ys.add(Float.valueOf(y));
		currentX = xs.get(index).floatValue();
		currentY = ys.get(index).floatValue();			
	}
}
