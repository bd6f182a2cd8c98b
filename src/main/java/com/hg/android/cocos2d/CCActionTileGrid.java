/*
 * Tile-grid effects that animate a node's tiled 3D grid. Each effect's update(time) reads an
 * untouched quad with originalTile, moves, scales or zeroes its corners and writes it back with
 * setTile, so effects never build on the previous frame's output. Each class is made by a static
 * factory that allocates through NSObject.alloc and calls its init method, which passes the grid
 * size and duration to initWithSize. Shuffle and turn-off effects then build their tile order in
 * startWithTarget, which must run before update. The shaky, shattered, shuffle and turn-off
 * effects all draw from the shared generator CGGeometry.rand, and the last two may reseed it.
 */
package com.hg.android.cocos2d;

import static com.hg.android.cocos2d.CCTypes.ccg;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;

public class CCActionTileGrid {
	
	/**
	 * Jitters every corner of every tile by a fresh random offset on each update, so tiles keep
	 * trembling for the whole duration whatever the time value is.
	 */
	public static class CCShakyTiles3D extends CCActionGrid.CCTiledGrid3DAction
	{
		protected int randrange;
		protected boolean shakeZ;
		/** creates the action with a range, shake Z vertices, a grid and duration */
		public static <T extends CCShakyTiles3D> T actionWithRange( Class<T> type, int randrange, boolean shakeZ, ccGridSize gridSize, float d)
		{
			T action = (T)NSObject.alloc(type);
			action.initWithRange(randrange, shakeZ, gridSize, d);
			return action;
		}
		public void initWithRange( int randrange, boolean shakeZ, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);
			this.randrange = randrange;
			this.shakeZ = shakeZ;
		}

		// super method
		@Override
		public void update(float time)
		{
			int i, j;

			for( i = 0; i < gridSize_.x; i++ ) {
				for( j = 0; j < gridSize_.y; j++ ) {
					ccQuad3 coords = originalTile(ccg(i,j));

					// X
					coords.bl.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.br.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.tl.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.tr.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;

					// Y
					coords.bl.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.br.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.tl.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					coords.tr.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;

					// Depth is jittered only when shakeZ was passed as true; otherwise each tile
					// stays in its original plane.
					if( shakeZ ) {
						coords.bl.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.br.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tl.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tr.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
					}

					setTile(ccg(i,j),coords);
				}
			}
		}
	}

	/**
	 * Applies one random corner offset to each tile on the first update and then keeps that broken
	 * layout until the action ends.
	 */
	public static class CCShatteredTiles3D extends  CCActionGrid.CCTiledGrid3DAction
	{
		protected int randrange;
		protected boolean once;
		protected boolean shatterZ;

		/** creates the action with a range, whether or not to shatter Z vertices, a grid size and duration */
		public static <T extends CCShatteredTiles3D> T actionWithRange( Class<T> type, int randrange, boolean shatterZ, ccGridSize gridSize, float d)
		{
			T action = (T)NSObject.alloc(type);
			action.initWithRange(randrange, shatterZ, gridSize, d);
			return action;
		}
		public void initWithRange( int randrange, boolean shatterZ, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);
			// Clearing the flag here means that re-initialising the action scatters the tiles
			// again on its next first update.
			once = false;
			this.randrange = randrange;
			this.shatterZ = shatterZ;
		}

		// super method
		@Override
		public void update(float time)
		{
			// Later updates do nothing, so the tiles written on the first call stay in place.
			if( once == false ) {

				int i,j;

				for( i = 0; i < gridSize_.x; i++ ) {
					for( j = 0; j < gridSize_.y; j++ ) {
						// Same offset rule as CCShakyTiles3D: each term lies between -randrange
						// and randrange, and randrange must be non-zero.
						ccQuad3 coords = originalTile(ccg(i,j));

						// X
						coords.bl.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.br.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tl.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tr.x += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;

						// Y
						coords.bl.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.br.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tl.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						coords.tr.y += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;

						if( shatterZ ) {
							coords.bl.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
							coords.br.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
							coords.tl.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
							coords.tr.z += ((CGGeometry.rand.nextInt() >>> 1) % (randrange*2)) - randrange;
						}

						setTile(ccg(i,j),coords);
					}
				}
				once = true;
			}
		}
	}
	
	/**
	 * Per-tile state for CCShuffleTiles: position is the current offset in tile units, delta is
	 * the grid offset to the tile's target cell, and the start position holds the tile's own grid
	 * coordinates.
	 */
	public static class Tile
	{
		public float positionX, positionY;
		public ccGridSize		delta;
		public float			startPositionX, startPositionY;
	}

	/**
	 * Moves every tile in a straight line from its own cell toward a cell taken from a random
	 * permutation. At time t each tile is displaced by t times its grid delta.
	 */
	public static class CCShuffleTiles extends CCActionGrid.CCTiledGrid3DAction
	
	{
		protected int seed;
		protected int tilesCount;
		/**
		 * Permutation of the cell indices 0..tilesCount-1, where cell (x,y) has index
		 * x*gridSize_.y + y.
		 */
		protected int[] tilesOrder;
		protected Tile[] tiles;



		/** creates the action with a random seed, the grid size and the duration */
		public static <T extends CCShuffleTiles> T actionWithSeed( Class<T> type, int seed, ccGridSize gridSize, float d)
		{
			T action = (T)NSObject.alloc(type);
			action.initWithSeed( seed, gridSize, d);
			return action;
		}

		public void initWithSeed( int seed, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);
			this.seed = seed;
			tilesOrder = null;
			tiles = null;
		}

		/** 
		Returns the grid offset from pos to the position its tile is shuffled to.
		@param pos tile position in the grid
		@return ccGridSize
		 */
		protected ccGridSize getDelta(ccGridSize pos)
		{
			// Example with a 3 by 4 grid: pos (1,2) has index 6; if tilesOrder[6] is 9, the target
			// is (9/4, 9%4) = (2,1), so the returned delta is (1,-1).
			int yi, xi;

			// Get target position in grid
			xi = tilesOrder[(pos.x * gridSize_.y) + pos.y] / gridSize_.y;
			yi = tilesOrder[(pos.x * gridSize_.y) + pos.y] % gridSize_.y;
			// Get delta in grid
			xi -= pos.x;
			yi -= pos.y;

			return ccg( xi, yi );
		}

		protected void placeTile(ccGridSize pos, Tile t)
		{
			ccQuad3	coords = originalTile(pos);

			// Tile units are turned into pixels by the grid's step size. Each product is cast to
			// int, which truncates toward zero: 0.5 tiles at a 32-pixel step moves 16 pixels, and
			// -0.3 at a step of 10 moves -3.
			CGPoint step = ((CCNode)target_).grid().step();
			coords.bl.x += (int)(t.positionX * step.x);
			coords.bl.y += (int)(t.positionY * step.y);

			coords.br.x += (int)(t.positionX * step.x);
			coords.br.y += (int)(t.positionY * step.y);

			coords.tl.x += (int)(t.positionX * step.x);
			coords.tl.y += (int)(t.positionY * step.y);

			coords.tr.x += (int)(t.positionX * step.x);
			coords.tr.y += (int)(t.positionY * step.y);

			setTile( pos, coords );
		}

		// super method
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			int i, j;

			// Seed the random generator
			if( seed != -1 )
				CGGeometry.rand.setSeed(seed);

			tilesCount = gridSize_.x * gridSize_.y;
			tilesOrder = new int[tilesCount]; 

			// Init tiles
			for( i = 0; i < tilesCount; i++ )  
				tilesOrder[i] = i;

			shuffle( tilesOrder, tilesCount );

			// We use a shuffled list of all different tiles ...
			int idx=0;
			// Tiles are filled in the same x-major order as tilesOrder, so tiles[x*gridSize_.y +
			// y] always belongs to cell (x,y).
			tiles = new Tile[tilesCount]; 

			for( i = 0; i < gridSize_.x; i++ )
				for(j = 0; j< gridSize_.y; j++ ) {
					tiles[idx] = new Tile();
					tiles[idx].positionX = i;
					tiles[idx].positionY = j;
					tiles[idx].startPositionX = i;
					tiles[idx].startPositionY = j;
					tiles[idx].delta = getDelta(ccg(i,j));
					idx++;
				}
		}
		
		// super method
		@Override
		public void update(float time)
		{
			int i, j;

			for( i = 0; i < gridSize_.x; i++ )
				for( j = 0; j < gridSize_.y; j++ )
				{
					// The position is recomputed from delta on each call instead of being
					// accumulated, so any time value gives a consistent layout. At time 1 every
					// tile sits on its target cell.
					tiles[(i * gridSize_.y) + j].positionX = tiles[(i * gridSize_.y) + j].delta.x * time;
					tiles[(i * gridSize_.y) + j].positionY = tiles[(i * gridSize_.y) + j].delta.y * time;
					placeTile(ccg(i,j),tiles[(i * gridSize_.y) + j]);
			}
		}

		// super method
		@Override
		public void dealloc()
		{
			tilesOrder = null;
			tiles = null;
			super.dealloc();
		}

		protected void shuffle( int[] array, int len )
		{
			int i;
			// Fisher-Yates shuffle from the end of the array: each slot i swaps with a random slot
			// in 0..i. The last pass (i = 0) always swaps slot 0 with itself, and len 0 skips the
			// loop.
			for( i = len-1; i >= 0; i-- ) {
				int j = CGGeometry.rand.nextInt(i+1);
				int v = array[i];
				array[i] = array[j];
				array[j] = v;
			}
		}

	}


	
	
	/**
		 Fades out the tiles in a Top-Right direction.
	 */
		public static class CCFadeOutTRTiles extends CCActionGrid.CCTiledGrid3DAction
		{
			/**
			 * Returns a value that update reads as: 0 hides the tile, at least 1 shows it whole,
			 * and values between shrink it. With a 10 by 10 grid at time 0.5, n is 10, so tile
			 * (2,3) gives (5/10)^6, about 0.016, while tile (6,6) gives more than 1. Tiles near
			 * (0,0) therefore vanish first and the fade sweeps toward the top-right. At time 0, n
			 * is 0 and every tile is shown.
			 */
			public float testFunc( ccGridSize pos, float time )
			{
				float n = gridSize_.x * time + gridSize_.y * time;
				if( n == 0 )
					return 1.0f;
				return (float) Math.pow( (pos.x+pos.y) / n, 6);
			}
			public void turnOnTile(ccGridSize pos)
			{
				setTile(pos, originalTile(pos));
			}
			public void turnOffTile(ccGridSize pos)
			{
				// Replaces the tile with a newly constructed quad instead of its original corners.
				setTile(pos, new ccQuad3());
			}
			public void transformTile(ccGridSize pos, float distance)
			{
				ccQuad3	coords = originalTile(pos);
				CGPoint step = ((CCNode)target_).grid().step();

				// Pulls each corner toward the tile centre by half a step times (1 - distance).
				// With distance 0.5 and a 40-pixel step, each side moves in by 10, so the tile
				// shrinks from 40 to 20 pixels wide.
				float offsetX = step.x / 2.f * (1-distance);
				float offsetY = step.y / 2.f * (1-distance);
				coords.bl.x += offsetX;
				coords.bl.y += offsetY;
				coords.br.x -= offsetX;
				coords.br.y += offsetY;
				coords.tl.x += offsetX;
				coords.tl.y -= offsetY;
				coords.tr.x -= offsetX;
				coords.tr.y -= offsetY;

				setTile(pos, coords);									 
			}
			
			// super method
			@Override
			public void update(float time)
			{
				 
				for( int i = 0; i < gridSize_.x; i++ )
					for( int j = 0; j < gridSize_.y; j++ ) {
						float distance = testFunc(ccg(i,j),time);
						// Each tile is judged on its own by testFunc, so subclasses change the
						// sweep direction just by overriding testFunc.
						if( distance == 0 )
							turnOffTile(ccg(i,j));
						else if( distance < 1 )
							transformTile(ccg(i,j),distance);
						else
							turnOnTile(ccg(i,j));
					}			 
			}

			
		}

	/**
		 Fades out the tiles in a Bottom-Left direction.
	 */
		public static class CCFadeOutBLTiles extends CCFadeOutTRTiles
		{
			@Override
			public float testFunc( ccGridSize pos, float time )
			{
				// Mirror of the top-right test: n shrinks from the full grid span to 0. With a 10
				// by 10 grid at time 0.5, tile (9,9) gives (10/18)^6, about 0.029, so far tiles
				// fade first. Tile (0,0) always returns 1, and at time 1 every other tile returns
				// 0 and is hidden.
				float n = (gridSize_.x * (1-time)) + (gridSize_.y * (1-time));
				if( pos.x+pos.y == 0 )
					return 1.0f;

				return (float)Math.pow( n / (pos.x+pos.y), 6);
			}
		}

	/**

		Fades out the tiles in a Up (direction) .
		 */
		public static class CCFadeOutUpTiles extends CCFadeOutTRTiles
		{
			@Override
			public float testFunc( ccGridSize pos, float time )
			{
				// Only the row counts: with 8 rows at time 0.5, n is 4, so rows below 4 are
				// shrinking or hidden and rows at 4 or above stay whole.
				float n = gridSize_.y * time;
				if( n == 0.0f)
					return 1.0f;
				return (float)Math.pow( pos.y / n, 6);
			}
			@Override
			public void transformTile(ccGridSize pos,float distance)
			{
				ccQuad3	coords = originalTile(pos);
				CGPoint	step = ((CCNode)target_).grid().step();

				// Only the vertical edges close in, so tiles flatten into horizontal strips while
				// keeping their full width.
				coords.bl.y += (step.y / 2) * (1-distance);
				coords.br.y += (step.y / 2) * (1-distance);
				coords.tl.y -= (step.y / 2) * (1-distance);
				coords.tr.y -= (step.y / 2) * (1-distance);

				setTile(pos, coords);
			}
		}

	/**
		 Fades out the tiles in a Downwards direction.
	 */
		public static class CCFadeOutDownTiles extends CCFadeOutUpTiles
		{
			@Override
			public float testFunc( ccGridSize pos, float time )
			{
				// Reverse of the upward test: row 0 always stays whole, and higher rows fade first
				// as n falls to 0 at time 1.
				float n = gridSize_.y * (1-time);
				if( pos.y == 0 )
					return 1.0f;
				return (float) Math.pow( n/pos.y, 6);
			}
		}


	/**

		Turn off the tiles in rapid succession.
		 */
		public static class CCTurnOffTiles extends CCActionGrid.CCTiledGrid3DAction
		{
			protected int seed;
			protected int[] tilesOrder;
			protected int tilesCount;

			/** creates the action with a random seed, the grid size and the duration */
			public static <T extends CCTurnOffTiles> T actionWithSeed( Class<T> klass, int s, ccGridSize gs, float d)
			{
				T action = (T)NSObject.alloc(klass);
				action.initWithSeed(s, gs, d);
				return action;
			}
			public void initWithSeed( int s, ccGridSize gs, float d)
			{
				super.initWithSize(gs, d);
				seed = s;
				tilesOrder = null;
			}
			// Super method
			@Override
			public void dealloc()
			{
				if( tilesOrder!=null )
					tilesOrder = null;
				super.dealloc();
			}

			protected void shuffle( int[] array, int len )
			{
				int i;
				for( i = len-1; i >= 0; i-- ) {
					int j = CGGeometry.rand.nextInt(i+1);
					int v = array[i];
					array[i] = array[j];
					array[j] = v;
				}
			}
			protected void turnOnTile(ccGridSize pos)
			{
				setTile(pos,originalTile(pos));
			}
			protected void turnOffTile(ccGridSize pos)
			{
				ccQuad3	coords = new ccQuad3();
				// Unlike the fade-out effects, the quad is explicitly zeroed before it is set.
				coords.zero();
				setTile(pos,coords);
			}


			// Super method
			@Override
			public void startWithTarget(NSObject target)
			{
				super.startWithTarget(target);

				// Same reseeding rule as CCShuffleTiles: -1 keeps the current state of the shared
				// generator.
				if( seed != -1 )
					CGGeometry.rand.setSeed(seed);

				tilesCount = gridSize_.x * gridSize_.y;
				tilesOrder = new int[tilesCount];

				for( int i = 0; i < tilesCount; i++ )
					tilesOrder[i] = i;
				shuffle( tilesOrder, tilesCount );

			}
			
			// Super method
			@Override
			public void update(float time)
			{
				 
				// Number of tiles hidden so far, rounded down: with 16 tiles at time 0.3, l is
				// (int)4.8 = 4. Because every tile is set on each call, moving time backward turns
				// tiles on again.
				int l = (int)(time * (float)tilesCount);

				for( int i = 0; i < tilesCount; i++ ) {
					int t = tilesOrder[i];
					// Decodes the x-major cell index: with 4 rows, index 9 is cell (2,1).
					ccGridSize tilePos = ccg( t / gridSize_.y, t % gridSize_.y );

					if( i < l )
						turnOffTile(tilePos);
					else
						turnOnTile(tilePos);
				}				
			}

		}


		

		
	
	/**
	 * Moves each tile along Z as a flat piece on a sine wave whose phase depends on the tile's
	 * position.
	 */
	public static class CCWaveTiles3D extends CCActionGrid.CCTiledGrid3DAction {

		protected int waves;
		protected float amplitude; 
		protected float amplitudeRate;
		
		
		public static <T extends CCWaveTiles3D> T actionWithWaves(Class<T> type, int wav , float amp, ccGridSize gridSize, float  d) {
			T a = (T)NSObject.alloc(type);
			a.initWithWaves(wav, amp, gridSize, d);
			return a;
		}

		
		public void initWithWaves(int wav , float amp, ccGridSize gridSize, float  d){
			super.initWithSize(gridSize, d);
			waves = wav;
			amplitude = amp;
			amplitudeRate = 1.0f;
		}
	


	@Override
	public void update(float time) {

		int i, j;

		for( i = 0; i < gridSize_.x; i++ )
		{
			for( j = 0; j < gridSize_.y; j++ )
			{
				ccQuad3	coords = originalTile(ccg(i,j));


				// The phase is 2*PI*time*waves plus 0.01 times the sum of the bottom-left corner's
				// x and y, so tiles farther along the diagonal lag behind. The Z value is set
				// rather than added, and all four corners get it so the tile stays flat.
				coords.bl.z = (float)(Math.sin((float)Math.PI*time*waves*2 + (coords.bl.y+coords.bl.x) * .01f) * amplitude * amplitudeRate );
				coords.br.z = coords.bl.z;
				coords.tl.z = coords.bl.z;
				coords.tr.z = coords.bl.z;
				setTile( ccg(i,j), coords);
			}
		}
	}

		
		/** amplitude of the wave */
		public float amplitude() { return amplitude; } 
		public void setAmplitude(float amp ) { amplitude = amp; } 
		
		public float amplitudeRate() { return amplitudeRate; }
		@Override
		public void setAmplitudeRate(float ampRate ) { amplitudeRate = ampRate; }


	
	}

	/** CCJumpTiles3D action.
	 CCJumpTiles3D is a 3D action that makes tiles jump (translate in the Z axis) in
	 a grid.
	 */
	public static class CCJumpTiles3D extends CCActionGrid.CCTiledGrid3DAction {
	
	protected int jumps;
	protected float amplitude; 
	protected float amplitudeRate;
	
	
	public static <T extends CCJumpTiles3D> T actionWithJumps(Class<T> type, int j , float amp, ccGridSize gridSize, float  d) {
		T a = (T)NSObject.alloc(type);
		a.initWithJumps(j, amp, gridSize, d);
		return a;
	}

	
	public void initWithJumps(int j , float amp, ccGridSize gridSize, float  d){
		super.initWithSize(gridSize, d);
		jumps = j;
		amplitude = amp;
		amplitudeRate = 1.0f;
	}


	@Override
	public void update(float time) {

		int i, j;

		// Both heights are worked out once per frame. The second is the first shifted by half a
		// cycle, so it always equals -sinz.
		float sinz = (float)(Math.sin(time * (float)Math.PI * jumps * 2) * amplitude * amplitudeRate );
		float sinz2 = (float)(Math.sin((time * jumps * 2 + 1) * (float)Math.PI) * amplitude * amplitudeRate );

		for( i = 0; i < gridSize_.x; i++ )
		{
			for( j = 0; j < gridSize_.y; j++ )
			{
				ccQuad3	coords = originalTile(ccg(i,j));


				// Checkerboard split: tiles where i+j is even rise while the others sink by the
				// same amount. The offset is added to the original Z instead of replacing it.
				if ( ((i+j) % 2) == 0 )
				{
					coords.bl.z += sinz;					
					coords.br.z += sinz;
					coords.tl.z += sinz;
					coords.tr.z += sinz;				
				}
				else
				{
					coords.bl.z += sinz2;
					coords.br.z += sinz2;
					coords.tl.z += sinz2;
					coords.tr.z += sinz2;				
				}

				setTile( ccg(i,j), coords);
			}
		}
	}
		
		
		/** amplitude of the jump */
		public float amplitude() { return amplitude; } 
		public void setAmplitude(float amp ) { amplitude = amp; } 
		
		public float amplitudeRate() { return amplitudeRate; }
		@Override
		public void setAmplitudeRate(float ampRate ) { amplitudeRate = ampRate; }


	
}
	
	/** CCSplitRows action
	 */
	public static class CCSplitRows extends CCActionGrid.CCTiledGrid3DAction {
	
		/**
		 * Stays zero until startWithTarget copies the window size in pixels, so an earlier update
		 * would move nothing.
		 */
		CGSize winSize = CGGeometry.CGSizeMake(0.0f, 0.0f);
		int rows;
		
		
		public static <T extends CCSplitRows> T actionWithRows(Class<T> type, int r, float d) {
			T a = (T)NSObject.alloc(type);
			a.initWithRows(r, d);
			return a;
		}

		
		public void initWithRows(int r, float d){
			// A 1 by r grid makes each tile span the full width. update loops over gridSize_.y,
			// not the rows field.
			super.initWithSize(ccg(1, r), d);	 
			rows = r;
		}
	

		// Super method
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			winSize.width = CCDirector.sharedDirector().winSizeInPixels().width;
			winSize.height = CCDirector.sharedDirector().winSizeInPixels().height;
		}

		// Super method
		@Override
		public void update(float time)
		{
 
			for( int j = 0; j < gridSize_.y; j++ ) {

				ccQuad3	coords = originalTile(ccg(0,j));


				float direction = 1;

				// Even rows move in negative x and odd rows in positive x. At time 1 each row has
				// moved one full window width.
				if ( (j % 2 ) == 0 )
					direction = -1;

				coords.bl.x += direction * winSize.width * time ;
				coords.br.x += direction * winSize.width * time ;
				coords.tl.x += direction * winSize.width * time ;
				coords.tr.x += direction * winSize.width * time ;

				setTile( ccg(0,j), coords);
			}
		}

	}
	/** CCSplitCols action
	 */
	public static class CCSplitCols extends CCActionGrid.CCTiledGrid3DAction {
		
		CGSize winSize = CGGeometry.CGSizeMake(0.0f, 0.0f);
		int cols;
		
		
		public static <T extends CCSplitCols> T actionWithCols(Class<T> type, int c, float d) {
			T a = (T)NSObject.alloc(type);
			a.initWithCols(c, d);
			return a;
		}

		
		public void initWithCols(int c, float d){
			// Each tile spans the full height. update loops over gridSize_.x, not the cols field.
			super.initWithSize(ccg(c, 1), d);	 
			cols = c;
		}
	

		// Super method
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			winSize.width = CCDirector.sharedDirector().winSizeInPixels().width;
			winSize.height = CCDirector.sharedDirector().winSizeInPixels().height;
		}

		// Super method
		@Override
		public void update(float time)
		{
 
			for( int i = 0; i < gridSize_.x; i++ ) {

				ccQuad3	coords = originalTile(ccg(i,0));


				float direction = 1;

				// Even columns move in negative y and odd columns in positive y, each by
				// winSize.height times time.
				if ( (i % 2 ) == 0 )
					direction = -1;

				coords.bl.y += direction * winSize.height * time ;
				coords.br.y += direction * winSize.height * time ;
				coords.tl.y += direction * winSize.height * time ;
				coords.tr.y += direction * winSize.height * time ;

				setTile( ccg(i,0), coords);
			}
		}

	}
	
	
}
