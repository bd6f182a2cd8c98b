/*
 * Populates a Pasture world with scenery, props and background pieces, and finds spots where new
 * objects can stand. Spawn points come from the layer's spatial grid. findSpawnX looks for the
 * longest run of empty columns, findSpawnPoint scores sub-cells of one column, and spawnAlongRow
 * and findFreePoint search a small local grid. That local grid is the shared scratch array grid.
 * For each search, isAreaFree must fill it first, smoothGrid may then spread its obstacle values,
 * and only after that is it read. The create methods pick a behavior and sprite frame from an
 * index, using the category or the current level type, and mark some actors blocking. populate is
 * the usual entry point: on an empty world it adds category objects, level props and the border
 * background, and on every call it adds grass and flower props.
 */
package app.game;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;
import java.util.Random;

import app.entities.WorldEntity;
import app.entities.BobbingCharacterEntity;
import app.entities.ChristmasTreeObject;
import app.entities.CountdownItem;
import app.entities.EntityBehavior;
import app.entities.FrameAnimatedEntity;
import app.entities.Hedge;
import app.entities.IdleAnimationNode;
import app.entities.LampPost;
import app.entities.ProgressItem;
import app.entities.QuickProgressItem;
import app.entities.SceneryFrames;
import app.entities.SnowTreeEntity;
import app.entities.SnowmanEntity;
import app.entities.Spawner;
import app.entities.StaticObject;
import app.entities.TimedSpriteEntity;
import app.entities.ToggleAnimationObject;
import app.model.Bubble;
import app.model.HazardActor;
import app.model.SpriteLibrary;
import app.scenery.Airplane;
import app.scenery.BackgroundLayer;

public class WorldGenerator {
	private Pasture layer;
	/**
	 * Scratch grid shared by isAreaFree, smoothGrid, spawnAlongRow and findFreePoint, stored row
	 * by row as gridCols*y+x. Both searches use ceil((size+40)/10) columns and half as many rows,
	 * so a size up to about 400 fits: 44 columns by 22 rows is 968 cells.
	 */
	private int[] grid = new int[1000];
	
	/**
	 * Supplies the frame arrays that createByCategory and buildBackground choose from.
	 */
	private SceneryFrames frameSets;
	
	/**
	 * Used only by buildBackground, for the lake and bubble actors of level type 12.
	 */
	private SpriteLibrary renderer;
	
	public WorldGenerator(Pasture parentLayer, SpriteLibrary renderer) {
		layer = parentLayer;
		frameSets = new SceneryFrames();
		this.renderer = renderer;
	}


	/**
	 * treeFrames is treeSprites followed by the five conifer frames; createLevelProp picks one of
	 * these arrays by level type.
	 */
	private final String[] treeSprites = {
		"tree_1.png", "tree_2.png", "tree_3.png"
	}, 
	treeFrames = {
	"tree_1.png", "tree_2.png", "tree_3.png",
	"conifer01.png", "conifer02.png", "conifer03.png", "conifer04.png", "conifer05.png"
	}, 
	coniferFrames = {
	"conifer01.png", "conifer02.png", "conifer03.png", "conifer04.png", "conifer05.png"
	};
	/**
	 * In cactusFrames the first six entries are cacti and the last seven are stones;
	 * createLevelProp marks an actor blocking only for index%13 of 6 or more.
	 */
	private final String[] stoneFrames = {
	"stones_1.png", "stones_2.png", "stonebig_1.png", "stonebig_2.png",
	"stonebig_3.png", "stonebig_4.png", "stonesmall_7.png", "stonesmall_8.png"
	},
	plantFrames = {
	"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png", "bg4_plant04.png",
	"bg4_plant05.png", "bg4_plant06.png", "bg4_plant07.png", "bg4_plant08.png"
	}, 
	cactusFrames = {
	"bg3_cactus01.png", "bg3_cactus02.png", "bg3_cactus03.png", "bg3_cactus04.png",
	"bg3_cactus05.png", "bg3_cactus06.png", "bg3_stones01.png", "bg3_stones02.png",
	"bg3_stones03.png", "bg3_stones04.png", "bg3_stones05.png", "bg3_stones06.png",
	"bg3_stones07.png"
	},
	horrorTreeFrames = {
	"items1_horrortree1.png", "items1_horrortree2.png", "items1_horrortree3.png"
	}, 
	birdhouseFrames = {
	"birdhouse.png"
	},
	candyFrames = {
	"cupcake.png", "donut.png", "gingerbread.png", "ics.png", "jelly.png"
	};
	
	
	/**
	 * Builds an occupancy map around (x, y) in grid, with columns 20 units wide and rows 10 high,
	 * and returns false if any nearby object falls on an inner cell. Only the first
	 * gridCols*gridRows cells are reset.
	 */
	private boolean isAreaFree(float x, float y, float sizeHint, int gridCols, int gridRows) {
		
		int i;
		
		// Clear the grid area
		for(i=0; i < gridCols * gridRows; i++)
			grid[i] = 0;
		
		// Mark top and bottom border
		for(i=0; i < gridCols; i++) {
			// Border cells get 1, so smoothGrid spreads them a little and findFreePoint prefers
			// cells away from the edge.
			grid[gridCols*0+i] = 1;
			grid[gridCols*(gridRows-1)+i] = 1;
		}
		
		// Mark the sides
		for(i=0; i < gridRows; i++) {
			grid[gridCols*i+0] = 1;
			grid[gridCols*i+gridCols-1] = 1;
		}
		
		// ret stays true unless some object marks at least one inner cell with 3.
		boolean ret = true;
		
		// Check surrounding objects
		ArrayList<Movable> items = this.layer.grid.query(x, y, sizeHint, 2, 1);
		for (Movable m : items) {
			CGPoint p = m.getPosition();
			float woff = (p.x - x);
			float hoff = (p.y - y);
			// Half-width of the object: the larger of getSpeed() and half its content width when
			// it is a CCNode.
			float ssize = m.getSpeed();
			if (m instanceof CCNode) {
				CCNode node = (CCNode) m;
				if (node.contentSize() != null)
					ssize = Math.max(ssize, node.contentSize().width*0.5f);
			}
			
			// Calculate obscured range
			int l = (gridCols/2) + Math.round((woff-ssize)/20);
			// Example with 9 columns and 5 rows: an object 30 right of x with half-width 15 gives
			// l=4+round(0.75)=5 and r=4+round(2.25)=6, so only column 5 is marked.
			int r = (gridCols/2) + Math.round((woff+ssize)/20);
			// All cells marked for one object share this single row, taken from the vertical
			// offset at 10 units per row.
			int t = (gridRows/2) + Math.round((hoff)/10);


			
			// Mark the blocked cells
			while(l < r) {
				// Row and column 0 are excluded, as are indices past the grid.
				if(l > 0 && l < gridCols && t > 0 && t < gridRows) {
					// Obscure the grid
					grid[gridCols*t+l] = 3;
					ret = false;
				}
				
				l++;
			}
			
			
		}
		
		
		
		return ret;
	}

	
	/**
	 * Finds a spawn point for an object. Cells of the column around a semi-random
	 * point are scored by their distance to nearby objects; the best cell is used
	 * if the spot is free, otherwise random points are tried.
	 * @return the spawn point, or null if no free spot was found
	 */
	private CGPoint findSpawnPoint() {
		// This one point object is changed on each try and is the object returned.
		CGPoint sp = new CGPoint();
		final int ATTEMPTS = 500;
		final int CELLS_X = 5;
		final int CELLS_Y = 5;
		
		// Get a random point
		sp.x = findSpawnX();
		// Falls back to a uniform random x when findSpawnX returns a negative value.
		if(sp.x < 0 ) 
			sp.x = layer.random.nextFloat() * layer.getWorldWidth();
		
		// Use a biased semi-random generation for y
		sp.y = randomBias()*(layer.getWorldHeight()*0.8f) + layer.getWorldHeight()*0.2f; 
		// clampX is applied before the column lookup, so the scored column is the one around the
		// clamped x.
		sp.x = layer.clampX(sp.x, sp.y, 10, 10);
		
		// Find possible blockade objects
		SpatialGrid spatialGrid = layer.grid; 
		// Objects from the column of x and its two neighbours are the obstacles used for scoring.
		ArrayList<Movable> items = objectsNear(sp.x);
		
		float cellSize = spatialGrid.getCellSize();
		
		// The scored area is one grid column wide and starts at offsetX, the left edge of the
		// column whose index is one below columnIndex(sp.x).
		float offsetX = (spatialGrid.columnIndex(sp.x)-1) * cellSize;
		float offsetY = 0;
		
		// Each of the five sub-columns is a fifth of a grid cell wide, and each of the five rows
		// is a fifth of the world height.
		float column_cellSizeX = cellSize / CELLS_X;
		float column_cellSizeY = layer.getWorldHeight() / CELLS_Y;
		// Row 0 is never scored, so its entries stay 0 and the search loops below skip it too.
		float[][] cellDistValues = new float[CELLS_X][CELLS_Y];
		
		// Score each cell of the column
		for(int y = 1; y < CELLS_Y; y++)
		 for(int x = 0; x < CELLS_X; x++) {
			// Centre of sub-cell (x, y) in world coordinates.
			float dx = (x+0.5f)*column_cellSizeX + offsetX;
			float dy = (y+0.5f)*column_cellSizeY + offsetY; 
			
			for(Movable m: items) {
				float tx = dx - m.getPosition().x;
				float ty = dy - m.getPosition().y;
				
				// Summing distances favours cells far from all nearby objects combined, not from
				// the single closest one.
				cellDistValues[x][y] += (float) Math.sqrt(tx*tx + ty*ty);
			}
			
			// This subtracted term grows with the cell's offset inside the area, so among cells
			// with similar sums the lower left ones score higher.
			float tx = dx - offsetX + 0.5f*cellSize;
			float ty = dy - offsetY + 0.5f*layer.getWorldHeight();
			cellDistValues[x][y] -= (float) Math.sqrt(tx*tx + ty*ty);
			
			// Heavily penalize cells close to the left or right world border
			tx = Math.min(dx, layer.getWorldWidth() - dx);
			// A cell within half a grid cell of either world edge loses 1337, which normally drops
			// it below zero.
			if(tx < cellSize/2.0f)
				cellDistValues[x][y] -= 1337;
				
	    }

		
	
		// Pick the best cell in the row of the current y
		float ml = 0;
		for(int i = 0; i < CELLS_X; i++) {
			// Row of the current y, capped at 4. Example: with a world height of 500, y=330 gives
			// 3.3, so row 3.
			int h = (int) Math.min(CELLS_Y-1, sp.y * CELLS_Y / layer.getWorldHeight());
			float dx = cellDistValues[i][h];
			// ml starts at 0, so only cells with a positive score can move x; otherwise x stays
			// where it was.
			if(dx > ml) {
				ml = dx;
				sp.x = (i+0.5f)*column_cellSizeX + offsetX;	
			}
		}
		
		// 120 is the required clearance to nearby objects and to the left and right world edges.
		if(isSpotFree(120, sp.x, sp.y)) 
			return sp;

		// Otherwise pick the best cell of the whole column
		ml = 0;
		// Second pass: the best positive cell of rows 1 to 4 sets both x and y.
		for(int y = 1; y < CELLS_Y; y++) 
 		 for(int x = 0; x < CELLS_X; x++) {
			float dx = cellDistValues[x][y];
			if(dx > ml) {
				ml = dx;
				sp.x = (x+0.5f)*column_cellSizeX + offsetX;	
				sp.y = (y+0.5f)*column_cellSizeY + offsetY;					
			}
		}
		
		if(isSpotFree(120, sp.x, sp.y)) 
			return sp;
		
		// Desperate attempt...
		for(int i = 0; i < ATTEMPTS; i++) {
			// Up to ATTEMPTS random points with the same skewed y follow; the method gives up with
			// null.
			sp.x = layer.random.nextFloat() * layer.getWorldWidth(); 
			sp.y = randomBias()*(layer.getWorldHeight()*0.8f) + layer.getWorldHeight()*0.2f;
			if(isSpotFree(120, sp.x, sp.y))
				return sp;
		}
		return null;
	}
	
	/**
	 * Gathers the objects stored at index 1 of the column results for x and for the columns one
	 * cell to each side; findSpawnX counts the same lists.
	 */
	private ArrayList<Movable> objectsNear(float x) {
		ArrayList<Movable> items = new ArrayList<Movable>();
		SpatialGrid spatialGrid = layer.grid; 
		
		float cellSize = spatialGrid.getCellSize();
		
		// Query the column and both of its neighbours
		items.addAll(spatialGrid.getColumn(x-cellSize, 0).get(1));
		items.addAll(spatialGrid.getColumn(x, 0).get(1));
		items.addAll(spatialGrid.getColumn(x+cellSize, 0).get(1));
		
		return items;
	}
	
	/**
	 * 1-n² for uniform n in [0,1) lies in (0,1] and leans towards 1. Example: n=0.5 gives 0.75,
	 * and half of all draws land above 0.75, so spawn heights lean towards the top of the world.
	 */
	private float randomBias() {
		float n = layer.random.nextFloat();
		return 1.0f - (n*n);
	}

	/**
	 * Looks up each name in the shared sprite frame cache; the result has the same length and
	 * order as refs, and null input gives null.
	 */
	private CCSpriteFrame[] loadFrames(String[] refs) {
		if(refs == null)
			return null;
		
		CCSpriteFrame[] ret = new CCSpriteFrame[refs.length];
		for(int i = 0; i < refs.length; i++)
			ret[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(refs[i]);
		return ret;
	}
	
	/**
	 * Places up to n objects of a category. A missing spawn point or a null behavior skips that
	 * one, so fewer may appear.
	 */
	private void spawnCategory(int category, int n) {
		
		
		// Category 13 also gets a spawner entity at the horizontal centre and full height, stored
		// as layer.spawner; createByCategory returns null for 13, so its loop adds nothing else.
		if(category == 13) {
			WorldEntity sp = new WorldEntity(layer);
			
			Spawner spwn = new Spawner(layer.spriteLibrary, sp);
			sp.initWithBehavior(layer.getWorldWidth()*0.5f, layer.getWorldHeight(), spwn);
			layer.addItem(sp);
			
			layer.spawner = spwn;
		}
		
		// Category 15 gets an Airplane decor; its loop also adds nothing because createByCategory
		// has no frame sets for 15.
		if(category == 15) {
			Airplane aerobox = new Airplane(layer);
			layer.addDecor(aerobox);
		}
		
		for(int i = 0; i < n; i++) {
			CGPoint sp = findSpawnPoint();
			if(sp == null)
				continue;
			
			WorldEntity ns = new WorldEntity(layer);
			// The random index in [0, 99991) picks both the frame set and the frame inside
			// createByCategory.
			EntityBehavior ob = createByCategory(category, ns, layer.random.nextInt(99991));
			if(ob == null)
				continue;
			
			ns.initWithBehavior(sp.x, sp.y, ob);
			layer.addItem(ns);
		}
	}
	
	/**
	 * Behavior made by the last createRandomProp call.
	 */
	EntityBehavior lastObject = null;
	/**
	 * Index for level props. The first one starts it at a random value, and each later prop takes
	 * the next number, which also becomes its id.
	 */
	int placeCounter = 0;
	
	// Spreads the obstacle values of the grid to neighbouring cells
	private void smoothGrid(int width, int height, int minObstacleDist) {
		// Passes stop when one finds no neighbouring cells with different values, or after
		// minObstacleDist passes.
		boolean smoothed = false;
		int n = 0;
		
		while(!smoothed && n++ < minObstacleDist) {
			smoothed = true;
		
			for(int x=0; x < width; x++)
			 for(int y=0; y < height; y++) {
				// Updates happen in place while scanning, so a raised value can move further than
				// one cell within a single pass.
				int idx = x + width*y;
			
				if(x < width-1) {
					// Right and lower neighbours are evened up to one below the larger value, and
					// values only ever rise. Example: a 3 next to a 0 turns the 0 into 2.
					if(grid[idx+1] > grid[idx]) {
						grid[idx] = grid[idx+1] - 1;
						smoothed = false;
					} else if(grid[idx+1] < grid[idx]) {
						grid[idx+1] = grid[idx] - 1;
						smoothed = false;
					}
				}
				if(y < height-1) {
					if(grid[idx+width] > grid[idx]) {
						grid[idx] = grid[idx+width] - 1;
						smoothed = false;
					} else if(grid[idx+width] < grid[idx]) {
						grid[idx+width] = grid[idx] - 1;
						smoothed = false;
					}
				}
				// The lower-right diagonal is held to two below, so a 3 raises a 0 there to 1.
				if(x < width-1 && y < height-1) {
					if(grid[idx+width+1] > grid[idx]) {
						grid[idx] = Math.max(grid[idx], grid[idx+width+1] - 2);
						smoothed = false;
					} else if(grid[idx+width+1] < grid[idx]) {
						grid[idx+width+1] = Math.max(grid[idx+width+1], grid[idx] - 2);
						smoothed = false;
					}
				}
					
			}
		}
	}
	
	/**
	 * Checks if the given spot keeps a minimum distance to the left and right
	 * world border and to all nearby objects.
	 * @param radius The required minimum distance
	 *               
	 * @param x The x value in world coordinates
	 * @param y The y value in world coordinates
	 */
	public boolean isSpotFree(float radius, float x, float y) {
		// Distance to the nearer left or right world edge; the top and bottom edges are not
		// checked.
		float mx = Math.min(x, layer.getWorldWidth()-x);
		
		if(mx < radius)
			return false;

		// Squared once so the loop can compare squared distances without a square root.
		radius *= radius;

		// Only objects in the column of x and its two neighbours are checked, so the radius should
		// not exceed a grid cell.
		ArrayList<Movable> items = objectsNear(x);

		for (Movable mo : items) {
			float tx = x - mo.getPosition().x;
			float ty = y - mo.getPosition().y;
			
			if(tx*tx + ty*ty < radius)
				return false;
		}

		return true;
	}

	/**
	 * With first set, the pick is always a level prop. Otherwise there are four grass entries and
	 * getFlowerWeight() flower entries in the pool. Example: weight 2 gives grass 4/6 and flower
	 * 2/6; weight 0 gives grass only.
	 */
	public EntityBehavior createRandomProp(WorldEntity actor, boolean first) {
		ArrayList<Integer> items = new ArrayList<Integer>();

		if(first) {
			items.add(4);
		} else {
			items.add(1);
			items.add(1);
			items.add(1);
			items.add(1);
			
			int mc = layer.rules.getFlowerWeight();
			for(int i = 0; i < mc; i++)
				items.add(2);
		}
		
		int t = items.get(layer.random.nextInt(items.size()));

		// For flowers and grass this random index picks the variant and is also stored as the id.
		int i = layer.random.nextInt(99991);
		
		switch(t) {
			case 2: lastObject = createFlower(actor, i); break; 
			case 4: 
				// The counter seeds itself only while it is 0, so props made later carry
				// consecutive indexes.
				if(placeCounter == 0)
					placeCounter = i;
				// the saved id is the index the prop is made from, so loading makes the same prop
				i = placeCounter;
				lastObject = createLevelProp(actor, placeCounter);
				
				placeCounter++;
			break;
			case 1: lastObject = createGrass(actor, i); break;
		}

		// None of the three creators returns null for a non-negative index.
		lastObject.setId(i);
		
		return lastObject;
	}

	/**
	 * An even index gives flower_1 with 80 and no frames; an odd one gives flower_2 with 100 and
	 * flower_1 as its frame list. A negative index gives -1 here and returns null.
	 */
	public EntityBehavior createFlower(WorldEntity actor, int index) {
		EntityBehavior item = null;

		switch (index % 2) {
		case 0:
			item = new QuickProgressItem(actor, 80, null);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("flower_1.png"));
			break;
		case 1:
			item = new QuickProgressItem(actor, 100, loadFrames(new String[] {"flower_1.png"}));
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("flower_2.png"));
			break;
		}

		return item;
	}

	public EntityBehavior createGrass(WorldEntity actor, int index) {
		// Four variants: indexes 0 to 2 use grass_1 to grass_3 with no frame list, and index 3
		// shows grass_4 with grass_2 as its frame list.
		int i = index % 4;

		EntityBehavior item = null;

		switch (i) {
		case 0:
			item = new ProgressItem(actor, 50, null);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_1.png"));
			break;
		case 1:
			item = new ProgressItem(actor, 60, null);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_2.png"));
			break;
		case 2:
			item = new ProgressItem(actor, 60, null);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_3.png"));
			break;
		case 3:
			item = new ProgressItem(actor, 70, loadFrames(new String[] {"grass_2.png"}));
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_4.png"));
			break;
		}

		return item;
	}
	
	/**
	 * Like createFlower, but builds a CountdownItem with an extra 30 and the mushroom frames.
	 */
	public EntityBehavior createMushroom(WorldEntity actor, int index) {
		EntityBehavior item = null;

		switch (index % 2) {
		case 0:
			item = new CountdownItem(actor, 60, null, 30);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("mushroom_1.png"));
			break;
		case 1:
			item = new CountdownItem(actor, 90, loadFrames(new String[] {"mushroom_1.png"}), 30);
			item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("mushroom_2.png"));
			break;
		}

		return item;
	}
	
	// Picks a frame set for the category; some sets make the actor blocking
	public EntityBehavior createByCategory(int category, WorldEntity actor, int index) {
		// Categories missing from the switch, such as 12 to 15, keep an empty list and get null.
		int[] sets = new int[0];
		switch (category) {
		case 0:
			sets = new int[] {0, 1, 2, 3, 4, 7};
			break;
		case 1:
			// Repeated numbers weight the choice; here set 5 is picked for two of every three
			// indexes.
			sets = new int[] {3, 5, 5};
			break;
		case 2:
			sets = new int[] {0, 0, 2, 6, 6, 6};
			break;
		case 3:
		case 5:
			sets = new int[] {0, 1, 1, 3, 7, 7};
			break;
		case 4:
			sets = new int[] {9, 12};
			break;
		case 6:
			sets = new int[] {3, 8};
			break;
		case 7:
			sets = new int[] {11};
			break;
		case 8:
			sets = new int[] {10, 0};
			break;
		case 9:
			sets = new int[] {3, 4, 7};
			break;
		case 10:
			sets = new int[] {10, 0, 1, 3};
			break;
		case 11:
			sets = new int[] {3, 0};
			break;
		default:
			break;
		}
		
		EntityBehavior item = null;
		// Returning before any frame set is chosen leaves the actor unmarked.
		if(sets.length == 0)
			return null;
		
		CCSpriteFrame[] frames;
		// Example: category 1, index 10: 10%3=1 gives set 5, the camp frames.
		switch (sets[index % sets.length]) {
		case 0:
			frames = frameSets.getLogFrames();
			break;
		case 1:
			frames = frameSets.getStoneFrames();
			// Sets 1, 3, 7 and 12, the stone sets, make the actor blocking.
			actor.markBlocking();
			break;
		case 2:
			frames = frameSets.getStumpFrames();
			break;
		case 3:
			frames = frameSets.getSmallStoneFrames();
			actor.markBlocking();
			break;
		case 4:
			frames = frameSets.getFenceTreeFrames();
			break;
		case 5:
			frames = frameSets.getCampFrames();
			break;
		case 6:
			frames = frameSets.getHutStackFrames();
			break;
		case 7:
			frames = frameSets.getBigStoneFrames();
			actor.markBlocking();
			break;
		case 8:
			frames = frameSets.getHutFrames();
			break;
		case 9:
			frames = frameSets.getPlantFrames3();
			break;
		case 10:
			frames = frameSets.getPlantFrames4();
			break;
		case 11:
			frames = frameSets.getRuinFrames();
			break;
		case 12:
			frames = frameSets.getStoneFrames3();
			actor.markBlocking();
			break;
		default:
			frames = null;
			break;
		}
		
		if(frames != null) {
			// Multiplying by 1213 spreads nearby indexes over the frames. With index below 99991
			// the product stays below Integer.MAX_VALUE.
			CCSpriteFrame frame = frames[index * 1213 % frames.length];
			item = new EntityBehavior(actor, true);
			item.setFrame(frame);
			item.setId(index);
		}
		
		return item;
	}
	
	/**
	 * index%3+1 gives variant 1 to 3; the entity shows strawberry2 of that variant and gets
	 * strawberry1 of the same variant as its frame list.
	 */
	public EntityBehavior createStrawberry(WorldEntity actor, int index) {
		int variant = index % 3 + 1;
		String frame = "items1_strawberry2_0" + variant + ".png";
		EntityBehavior item = new TimedSpriteEntity(actor, 100, loadFrames(new String[] {"items1_strawberry1_0" + variant + ".png"}));
		item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame));
		return item;
	}
	
	public EntityBehavior createLevelProp(WorldEntity actor, int index) {
		String[] frames;
		
		// The frame array, the blocking flag and the special entities all depend on the current
		// level's type; unlisted types use treeSprites.
		switch (layer.levelController.getCurrentLevel().levelType) {
		case 1:
		case 4:
			frames = cactusFrames;
			// Indexes 6 to 12 of the 13 entries are the stone frames.
			if(index % frames.length >= 6)
				actor.markBlocking();
			break;
		case 2:
			frames = treeFrames;
			break;
		case 3:
		case 10:
			frames = stoneFrames;
			// Every prop on these level types is a blocking stone.
			actor.markBlocking();
			break;
		case 5:
			frames = coniferFrames;
			break;
		case 8:
			frames = plantFrames;
			break;
		case 13:
			frames = horrorTreeFrames;
			// Index%4 of 1 gives a LampPost instead of a horror tree.
			if(index % 4 == 1)
				return new LampPost(actor);
			break;
		case 14:
			frames = birdhouseFrames;
			// Only remainder 4 falls through to a static birdhouse; 0 to 2 give a snow tree of
			// that variant.
			switch (index % 6) {
			case 3:
				return new SnowmanEntity(actor);
			case 4:
				break;
			case 5:
				return new ChristmasTreeObject(actor);
			default:
				return new SnowTreeEntity(actor, index % 6);
			}
			break;
		case 15:
			frames = candyFrames;
			// Remainders 5 to 8 give animated entities. Remainders 0 to 4 fall through to a candy
			// frame: index 12 gives remainder 3, then 12%5=2, gingerbread.
			switch (index % 9) {
			case 5:
				return new BobbingCharacterEntity(layer.spriteLibrary, actor);
			case 6:
				return new FrameAnimatedEntity(layer.spriteLibrary, actor);
			case 7:
				return new IdleAnimationNode(layer.spriteLibrary, actor);
			case 8:
				return new ToggleAnimationObject(layer.spriteLibrary, actor);
			}
			break;
		default:
			frames = treeSprites;
			break;
		}
		
		// Every path that does not return early ends here as a StaticObject showing frames[index %
		// length].
		EntityBehavior item = new StaticObject(actor);
		String name = frames[index % frames.length];
		item.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
		return item;
	}

	/**
	 * Spawns up to count objects on free grid cells around the given point,
	 * starting close to its centre.
	 */
	public int spawnAlongRow(float x, float y, float sizeHint, ObjectFactory factory, int count) {
		// spacing is the column width and hspacing the row height in world units, the same as in
		// isAreaFree.
		float spacing = 20, hspacing = 10, offset;
		int spawnedCount = 0;
		int treshold;

		// Example: a sizeHint of 60 gives ceil(200/20)=10 columns and 5 rows, so 50 cells of grid.
		int gridCols = (int) (float) Math.ceil((sizeHint+2*spacing)*2/spacing);
		int gridRows = gridCols / 2 + gridCols % 2;
		
		
		
		// A single smoothing pass runs only when some object lies inside the area.
		if(!isAreaFree(x, y, sizeHint+2*spacing, gridCols, gridRows))
			smoothGrid(gridCols, gridRows, 1);
		
		
		int mx, my, maxC = 10;
		
		// acc counts cells passed since the last placement. It starts at 10 so the first free cell
		// can be used, and it is reset to 0 after each try, so at least three more cells must pass
		// before the next one.
		int acc = maxC;
			
		// Walk the rows and columns alternating outwards from the centre
		for(int l = 1; l < gridRows; l++) {
			// Rows go centre, one below, one above, two below, and so on; with 5 rows that is 2,
			// 3, 1, 4, and row 0 is never visited.
			my = gridRows / 2;
			if(l % 2 == 0)
				my += l/2;
			else
				my -= l/2;
			
			for(int k=1;k < gridCols; k++) {
				// Columns alternate the same way; with 10 columns the order is 5, 6, 4, 7, 3, 8,
				// 2, 9, 1.
				mx = gridCols / 2;
				if(k % 2 == 0)
					mx += k/2;
				else
					mx -= k/2;
	
				int idx = mx + my*gridCols;
				
				offset = 1;
				treshold = 2;
				
				// A cell is used only when it is 0, acc is above 2, and the random draw is
				// non-zero, which happens with chance (acc-1)/acc.
				if(grid[idx] == 0 && acc > treshold && layer.random.nextInt(acc) > 0) {
					
					// Reset even if the point falls outside the world and nothing is placed.
					acc = 0;
					
					// Jitter of up to 2 units horizontally and up to 3 vertically.
					float x2 = x + (mx-gridCols/2) * spacing + (2-4*layer.random.nextFloat())*offset;
					float y2 = y + (my-gridRows/2) * hspacing + (2-4*layer.random.nextFloat())*offset*1.5f;
					
					if(0 < y2 && y2 < layer.getWorldHeight()) { 

					    	if (0 < x2 && x2 < layer.getWorldWidth()) {
		
					    		WorldEntity nn = new WorldEntity(layer);
					    		EntityBehavior pr = factory.create(nn);
					    		nn.initWithBehavior(x2, y2, pr);
					    		this.layer.addItem(nn);
					    		
					    		spawnedCount++;
					    		
					    		if(spawnedCount >= count)
					    			return spawnedCount;
					    	}
			    	}
					
				} else {
					acc++;
				}
		
			}
		}
		
		// May be below count when the grid runs out of free cells.
		return spawnedCount;
	}
	
	
	/**
	 * Adds up to four BackgroundLayer nodes, one for each set slot flag; a null config is replaced
	 * by a default LevelConfig.
	 */
	public void spawnEffects(ScenarioManager.LevelConfig properties, int zPos) {
		if(properties == null)
			properties = new ScenarioManager.LevelConfig();
		
		CCTypes.ccColor3B groundColor = new CCTypes.ccColor3B(145, 197, 0);
		
		// Scales the world height up by 1/0.8; the slot y positions below are fractions of this
		// value.
		float height = layer.getWorldHeight()/0.8f;
		
		// Slots 0 to 2 sit at 0.88, 0.92 and 0.96 of that height, and each higher slot goes one z
		// step further back.
		if(properties.slotFlags[0]) {
			BackgroundLayer front = new BackgroundLayer(layer, groundColor);
			front.setYPosition(height*0.88f);
			front.configure(0, properties.levelType, layer.random.nextFloat(), layer.random.nextInt());
			layer.addNode(front, zPos);
		} 
		if(properties.slotFlags[1]) {
			BackgroundLayer front = new BackgroundLayer(layer, groundColor);
			front.setYPosition(height*0.92f);
			front.configure(1, properties.levelType, layer.random.nextFloat(), layer.random.nextInt());
			layer.addNode(front, zPos -1);
		} 
		if(properties.slotFlags[2]) {
			BackgroundLayer front = new BackgroundLayer(layer, groundColor);
			front.setYPosition(height*0.96f);
			front.configure(2, properties.levelType, layer.random.nextFloat(), layer.random.nextInt());
			layer.addNode(front, zPos -2);
		} 
		if(properties.slotFlags[3]) {
			BackgroundLayer front = new BackgroundLayer(layer, groundColor);
			front.setYPosition(0);
			front.configure(3, properties.levelType, layer.random.nextFloat(), layer.random.nextInt());
			// Slot 3 sits at y 0 with a z of layer.getLevel()-11, not one based on zPos.
			layer.addNode(front, layer.getLevel()-10-1);
		}
		
		
	}
	
	/**
	 * Counts scale with the number of screen widths in the world. Example: a world width of 2400
	 * and a view width of 800 give 3, so a totalPopulation of 5 means 15 prop attempts.
	 */
	public void populate(int category, int totalPopulation) {

		// Category objects, level props and the background are added only when the world has no
		// objects yet.
		boolean populationNeeded = layer.getObjectCount() == 0;
		
		if(populationNeeded) {
			// The category spawn count is the screen-width ratio times Pasture.scoreMultiplier,
			// rounded.
			spawnCategory(category, Math.round(layer.getWorldWidth()/layer.getViewSize().width * Pasture.scoreMultiplier));
			
			// Place some items
			int items = Math.round(layer.getWorldWidth()/layer.getViewSize().width 
					* layer.levelController.getCurrentLevel().difficulty);
			
			// The level-prop count is the screen-width ratio times the level difficulty; a point
			// with no free spot is skipped.
			for(int i = 0; i < items; i++) {
				CGPoint p = findSpawnPoint();
				if(p == null)
					continue;
				
				
				WorldEntity node = new WorldEntity(layer);
		
				EntityBehavior obj = createRandomProp(node, true);		
		
					node.initWithBehavior(p.x, p.y, obj);
					layer.addItem(node);
	
			}
		}
		

		// Check if we need to build the background

		if(populationNeeded) {
			// A fresh random time is set before buildBackground receives layer.getSaveTime().
			layer.setTime(layer.random.nextLong());
			buildBackground(layer.getSaveTime());
		}

		
		// This part runs on every call, not only on an empty world.
		int movers = Math.round(layer.getWorldWidth()/layer.getViewSize().width 
				* totalPopulation);
		
		for(int i = 0; i < movers; i++) {
			CGPoint p = new CGPoint();
			p.x = findSpawnX();
			if(p.x < 0 ) 
				p.x = layer.random.nextFloat() * layer.getWorldWidth();
			p.y = layer.random.nextFloat() * layer.getWorldHeight();
			
			p.x = layer.clampX(p.x, p.y, 10, 10);
			
			// The candidate point is replaced by findFreePoint's choice, and it is skipped unless
			// that choice is a free cell inside the world.
			if (!findFreePoint(p.x, p.y, 50, p)) {
				continue;
			}

			WorldEntity n = new WorldEntity(layer);

			EntityBehavior obj = createRandomProp(n, false);

			n.initWithBehavior(p.x, p.y, obj);
			
			layer.addItem(n);

		}
	}
	
	/**
	 * Creates the static items for the background.
	 */
	public void buildBackground(long seed) {
					
		// Level type 12 gets two HazardActors at a third of the height on the left and right
		// edges, and a Bubble at each corner, with no border items.
		if(layer.levelController.getCurrentLevel().levelType == 12) {
			float w = layer.getWorldWidth();
			float h = layer.getWorldHeight();
			
			float[] backgroundPos = {
					0, 0,
					0, h,
					w, 0,
					w, h
			};
			
			float[] lakePos = {
					0, h / 3,
					w, h / 3
			};
			
			for(int i=0; i < 2; i++) {
				HazardActor lake = new HazardActor(layer, renderer, i);
				layer.addActor(lakePos[i*2], lakePos[i*2+1], lake);
			}
			
			for(int i=0; i < 4; i++) {
				Bubble bubble = new Bubble(layer, renderer);
				layer.addActor(backgroundPos[i*2], backgroundPos[i*2+1], bubble);
			}
			
		} else {
		
			// Seeding this Random with seed repeats the small-stone frame choices; the small x
			// jitter comes from layer.random instead.
			Random r = new Random(seed);

			// Used for the four corner items.
			CCSpriteFrame plainFrame = frameSets.getStoneFrames()[0];
			
			WorldEntity leftItem = new WorldEntity(layer);
			EntityBehavior leftBorder = new EntityBehavior(leftItem, false);
			leftBorder.setEnabled(false);
			leftBorder.setFrame(plainFrame);
			leftBorder.setId(-1);
			leftItem.initWithBehavior(0, 0, leftBorder);
			// Border items are disabled and have id -1, with one at each corner and three down
			// each side.
			layer.insertItem(leftItem, true);
			
			leftItem = new WorldEntity(layer);
			leftBorder = new EntityBehavior(leftItem, false);
			leftBorder.setEnabled(false);
			leftBorder.setFrame(plainFrame);
			leftBorder.setId(-1);
			leftItem.initWithBehavior(0, layer.getWorldHeight(), leftBorder);
			layer.insertItem(leftItem, true);
			
			// Side items sit at 1/4, 1/2 and 3/4 of the height, within 2.5 units of the edge.
			for(int i = 1; i < 4; i++) {
				float y = i*layer.getWorldHeight() / 4.0f;
				
				leftItem = new WorldEntity(layer);
				leftBorder = new EntityBehavior(leftItem, false);
				leftBorder.setEnabled(false);
				leftBorder.setFrame(frameSets.getSmallStoneFrames()[r.nextInt(frameSets.getSmallStoneFrames().length)]);
				leftBorder.setId(-1);
				leftItem.initWithBehavior(layer.random.nextFloat() * 5 + 0 - 2.5f, y, leftBorder);
				layer.insertItem(leftItem, true);
			}
			
			float right = layer.getWorldWidth();
			
			leftItem = new WorldEntity(layer);
			leftBorder = new EntityBehavior(leftItem, false);
			leftBorder.setEnabled(false);
			leftBorder.setFrame(plainFrame);
			leftBorder.setId(-1);
			leftItem.initWithBehavior(right, 0, leftBorder);
			layer.insertItem(leftItem, true);
			
			leftItem = new WorldEntity(layer);
			leftBorder = new EntityBehavior(leftItem, false);
			leftBorder.setEnabled(false);
			leftBorder.setFrame(plainFrame);
			leftBorder.setId(-1);			
			leftItem.initWithBehavior(right, layer.getWorldHeight(), leftBorder);
			layer.insertItem(leftItem, true);
			
			for(int i = 1; i < 4; i++) {
				float y = i*layer.getWorldHeight() / 4.0f;
				
				leftItem = new WorldEntity(layer);
				leftBorder = new EntityBehavior(leftItem, false);
				leftBorder.setId(-1);			
				leftBorder.setEnabled(false);
				leftBorder.setFrame(frameSets.getSmallStoneFrames()[r.nextInt(frameSets.getSmallStoneFrames().length)]);				
				leftItem.initWithBehavior(layer.random.nextFloat() * 5 + right - 2.5f, y, leftBorder);
				layer.insertItem(leftItem, true);
			}
		}
	}

	/**
	 * Among ten random x values within a quarter view width of x, returns the one farthest from
	 * its nearest Hedge entity in the columns around x. Example: a view width of 800 gives
	 * candidates in [x-200, x+200).
	 */
	public float findEmptyX(float x) {
		ArrayList<Movable> items = objectsNear(x);
		
		ArrayList<WorldEntity> trees = new ArrayList<WorldEntity>();
		
		// Find all trees
		for(Movable m: items)
			if(m instanceof WorldEntity) {
				WorldEntity actor = (WorldEntity) m;
				if(actor.behavior instanceof Hedge)
					trees.add(actor);
			}
		
		
		int c = 10;
		Float[] distance = new Float[c];
		Float[] candidate = new Float[c];
		
		for(int i = 0; i < c; i++) {
			candidate[i] = (layer.random.nextFloat()*0.5f - 0.25f) * layer.getViewSize().width + x;
			// With no hedges, every candidate keeps 1000 and the first one wins.
			distance[i] = 1000f;
			
			for(WorldEntity t: trees) {
				float td = Math.abs(t.getPosition().x - candidate[i]);
				if(td < distance[i])
					distance[i] = td;
			}
		}
		
		float md = 0;
		// The comparison is strict, so if every distance is 0, x is returned unchanged.
		for(int i = 0; i < c; i++)
			if(distance[i] > md) {
				md = distance[i];
				x = candidate[i];
			}
				
		return x;
	}
	
	/**
	 * Returns 0 when any alive WorldEntity in the columns around x is below y 15; otherwise it
	 * returns y. Entities of any behavior count.
	 */
	public float clampNearTrees(float x, float y) {
		
		ArrayList<Movable> items = objectsNear(x);
		
		for(Movable m: items)
			if(m instanceof WorldEntity) {
				WorldEntity actor = (WorldEntity) m;
				if(actor.isAlive() && actor.getPosition().y < 15)
					return 0;
			}
		
		return y;
		
	}
	
	/**
	 * Looks for the least obstructed grid cell within the radius around the given
	 * point and writes its position to result.
	 * @param x The x value in world coordinates
	 * @param y The y value in world coordinates
	 * @param radius The search radius
	 * @param result Receives the chosen position
	 * @return true if the chosen cell is free and lies inside the world
	 */
	public boolean findFreePoint(float x, float y, float radius, CGPoint result) {
		
		float spacing = 20;
		// The search radius is turned into cells and squared for the test inside the loop. A
		// radius of 50 gives 2.5 cells, so 6.25.
		float sr2 = radius / spacing;
		sr2 *= sr2;
		
		// The grid also covers a margin around the radius
		radius += 2*spacing;
		
		// After the 40-unit margin, a radius of 50 gives ceil(180/20)=9 columns and 5 rows.
		int gridCols = (int) (float) Math.ceil((radius)*2/spacing);
		int gridRows = gridCols / 2 + gridCols % 2;
		
		// Two smoothing passes push preferred cells further from obstacles than in spawnAlongRow.
		if(!isAreaFree(x, y, radius, gridCols, gridRows))
			smoothGrid(gridCols, gridRows, 2);
		
		float gx, gy;
		
		result.x = x;
		result.y = y;
		
		
		// mc starts at 3, the value isAreaFree writes for blocked cells, so cells below it are
		// preferred.
		int mc = 3;
		int mx = -1, my = -1;
		float hSpacing = 10;
		
		for(int cx = 0; cx < gridCols; cx++)
		 for(int cy = 0; cy < gridRows; cy++) {
			int i = cx + gridCols*cy;
			// gx and gy count cells from the centre; with 9 by 5 cells and a 6.25 limit, only
			// cells within 2 columns and 2 rows qualify, that is 40 units across and 20 up or
			// down.
			gx = gridCols / 2 - cx;
			gy = gridRows / 2 - cy;
			
			if(gx*gx + gy*gy < sr2) {
				// A lower value wins, and an equal value wins only when closer to the centre by
				// grid steps. While mx is -1, the reference distance is 8, so the first qualifying
				// cell of value 3 can still be taken.
				if(grid[i] < mc || (grid[i] == mc && Math.abs(gx)+Math.abs(gy) < Math.abs(gridCols / 2 - mx)+Math.abs(gridRows / 2 - my))) {
					mc = grid[i];
					mx = cx;
					my = cy;
				}
			}
		}
	
		if(mx != -1) {
			
			// Columns are 20 world units apart and rows 10.
			result.x = (mx - gridCols / 2)*spacing + x;
			result.y = (my - gridRows / 2)*hSpacing + y;
			
			if(0 < result.y && result.y < layer.getWorldHeight()) {
				if(0 < result.x && result.x < layer.getWorldWidth()) {
					// True only when the chosen cell held 0.
					return mc == 0;
				}
			}
			
			// Points outside the world are clamped to the border, and false is returned.
			result.y = Math.max(0, Math.min(result.y, layer.getWorldHeight()));
			result.x = Math.max(0, Math.min(result.x, layer.getWorldWidth()));
		}
		
		// No usable cell was found; result holds the clamped position.
		return false;
	}
	
	/**
	 * Returns an x near the middle of the longest run of empty grid columns. When no run scores
	 * above 0, it returns the left edge of the first column with the fewest objects. Example:
	 * counts 2,0,0,0,1 give a run from column 1 of length 3, so (2.5+rand)*cellSize.
	 */
	public float findSpawnX() {

		// length is the score of the current stretch: positive for runs of empty columns, negative
		// for the object count of a non-empty column. maxLength and mxx hold the best score and
		// its start.
		int length = Integer.MIN_VALUE, maxLength = Integer.MIN_VALUE, mc = -1;
		int lastX = -1;
		int mx = -1, mxx = -1;
		
		float cellSize = layer.grid.getCellSize();
		int w = (int)(layer.getWorldWidth()/cellSize) + 1;
		
		for(int i = 0; i < w; i++) {
			
			ArrayList<ArrayList<Movable>> items = layer.grid.getColumn(cellSize*i, 0);
			int c = items.get(1).size();
			// mx is the first column with the lowest count, used when no empty run wins.
			if(c < mc || mc < 0) {
				mx = i;
				mc = c;
			}
			if(c == 0) {
				if(lastX != -1) {
					// A run's first empty column scores 0 and each further one brings it to at
					// least 2, so runs of 1, 2 and 3 columns score 0, 2 and 3.
					length = (length > 0 ? length : 1) + 1;
				} else {
					// Starts a new run at column i.
					length = -c;
					lastX = i;
				}
			} else {
				// Keep the better of the current and the best run so far
				if(length > maxLength) {
					// A non-empty stretch that won is remembered as ending at the previous column.
					if(length < 0)
						lastX = i - 1;
				} else {
					// Otherwise the best stretch so far is brought back before this column is
					// compared.
					length = maxLength;
					lastX = mxx;
				}
				
				// Among non-empty columns, fewer objects give a higher score, so this column takes
				// over when it holds fewer.
				if(length < 0 && length < -c) {
					length = -c;
					mxx = i;
				} else if(length < 0 && length == -c && layer.random.nextInt(w) > i) {
					// On equal counts, this column replaces the earlier one with chance (w-1-i)/w.
					mxx = i;
				} else {
					mxx = lastX;
				}
				
				// The winner becomes the best, and this column starts a new stretch with score -c.
				maxLength = length;
				length = -c;
				lastX = -1;
			}
		}
		
		// The final stretch is compared as well, so a run that reaches the right edge can still
		// win.
		if(length <= maxLength) {
			length = maxLength;
			lastX = mxx;
		}
		
		// For a winning run, lastX plus half its score plus up to one random cell is scaled to
		// world units.
		return (length > 0 ? 
			lastX
			+ length*0.5f
			+ layer.random.nextFloat() : 
			mx) * cellSize;
		
	}
	
	/**
	 * Defined for spawning an object on a grid.
	 */
	public static interface ObjectFactory {
		/**
		 * Creates the behavior for an object while it is being spawned.
		 * @param parent The node the behavior belongs to
		 * @return The newly created behavior
		 */
		public EntityBehavior create(WorldEntity parent);
	}
}
