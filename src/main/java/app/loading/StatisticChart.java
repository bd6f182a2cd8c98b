/*
 * Draws a time chart of game statistic samples as a cocos2d node, with sprite-built background and
 * grid labels plus three filled series rendered directly through OpenGL ES 1.0 client arrays.
 * setSamples thins the raw samples into newest-first arrays and picks an axis scale.
 * setContentSize then builds the sprites and the vertex buffer, so it needs those arrays filled
 * first. update moves the drawn vertex counts forward over 1.5 seconds and reports figures to the
 * owning scene. draw issues one fill strip and one outline strip per series from that shared
 * buffer.
 */
package app.loading;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;

import app.game.GameStats;
import app.ui.LabelFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Of the RGBA protocol only opacity is honoured: it becomes the alpha of every glColor4f call in
 * draw.
 */
public class StatisticChart extends CCNode implements CCProtocols.CCRGBAProtocol {
	
	/**
	 * Receives updateScores calls and supplies the typeface for grid labels.
	 */
	private StatisticsScene host;
	
	/**
	 * Index 0 holds the newest sample and later indices go back in time, as produced by
	 * selectSamples.
	 */
	private float[] timestamps;
	private int[] values;
	/**
	 * Per sample, x minus y.
	 */
	private int[] deltas;
	private int[] extents;
	/**
	 * Top of the value axis chosen by computeScale; every y coordinate is value * height /
	 * scaleMax.
	 */
	private int scaleMax;
	private int[] gridValues;
	/**
	 * Seconds between the newest and the last selected sample; divides every x coordinate.
	 */
	private float timeSpan;
	
	// Vertex-Daten fuer das GL-Rendering
	private FloatBuffer vertexBuffer;
	/**
	 * Chooses the stepped geometry of buildWideGeometry instead of the bar geometry; update must
	 * scale its vertex counts to match.
	 */
	private static boolean compactLayout;
	/**
	 * Vertices in one series' fill strip; also the vertex offset where that series' outline
	 * starts.
	 */
	private int strideA;
	/**
	 * Vertices per series block (fill plus outline); the three series sit at 0, 1 and 2 times
	 * this.
	 */
	private int segmentStride;
	/**
	 * Vertices currently drawn from each fill strip; update raises it during the reveal.
	 */
	private int lineVertexCount;
	private int pointCount;
	private int pointVertexCount;

	// in welcher Sekunde von 1.5 befinden wir uns bei der Einblendung
	private float alpha;
	/**
	 * Seconds into the 1.5 second reveal.
	 */
	private float elapsed=0;
	/**
	 * Shown-sample count last reported to the host, so scores are sent only when it changes.
	 */
	private int lastIndex=-1;

	public StatisticChart() {
		super();
		alpha = 1f;
	}

	public static StatisticChart create(StatisticsScene statisticsScene, ArrayList<GameStats.Sample> samples, float contentWidth, float contentHeight) {
	    StatisticChart chart = new StatisticChart();
	    chart.host = statisticsScene;
	    chart.init();
	    // Samples must be set before setContentSize, which reads scaleMax, gridValues and the
	    // sample arrays. With span 3600 and interval 100, kept samples are more than 36 seconds
	    // apart.
	    chart.setSamples(samples, 3600f, 100);
	    chart.setContentSize(contentWidth, contentHeight);
	    // Nothing is drawn until update sets the counts.
	    chart.pointVertexCount = 0;
	    chart.lineVertexCount = 0;
	    // Starting at 1.5 makes the first update call reset at once, which shows every sample.
	    chart.elapsed = 1.5f;
	    chart.lastIndex = -1;
	    return chart;
	}
	
	private void buildAxes(float width, float height) {
	    float chartHeight = height - 20.5f;

	    // Linien zeichnen!
	    CCTypes.ccColor3B linyCol1 = new CCTypes.ccColor3B(255, 245, 217);
	    CCSprite sp;
	    float y;

	    if (gridValues != null) {
	        for (int i = 0, n = gridValues.length; i < n; i++) {
	            // Example: height 112 gives a chartHeight of 91.5; grid value 10 with scaleMax 33
	            // lands at 20.5 + 915/33 ≈ 48.2.
	            y = 20.5f + (chartHeight * gridValues[i]) / scaleMax;

	            sp = LabelFactory.createLabel(gridValues[i] + "", host.game.config.labelTypeface, 12, linyCol1);

	            sp.setAnchorPoint(1.0f, 0.5f);
	            // The label is created in one colour and then tinted with this one.
	            sp.setColor(75, 65, 40);

	            CCSprite lin = CCSprite.spriteWithSpriteFrameName("statistic_chart04.png");
	            lin.setAnchorPoint(0f, 0.5f);
	            lin.setPosition(0, y);

	            sp.setPosition(7.5f, y);

	            this.addChild(lin, 5);
	            this.addChild(sp, 7);
	        }
	    }

	    CCSprite bLeft = CCSprite.spriteWithSpriteFrameName("statistic_chart01.png");
	    bLeft.setAnchorPoint(0f, 0);
	    bLeft.setPosition(0, 0);
	    addChild(bLeft, 2);

	    CCSprite bRight = CCSprite.spriteWithSpriteFrameName("statistic_chart03.png");
	    bRight.setAnchorPoint(1.0f,0);
	    bRight.setPosition(width, 0);
	    addChild(bRight, 3);

	    // The centre piece is stretched by scaleX to fill the gap between the two end caps.
	    float buildingWidth = width - bLeft.contentSize().width - bRight.contentSize().width;

	    CCSprite bCenter = CCSprite.spriteWithSpriteFrameName("statistic_chart02.png");
	    bCenter.setAnchorPoint(0, 0);
	    bCenter.setPosition(bLeft.contentSize().width, 0f);
	    bCenter.setScaleX(buildingWidth / bCenter.contentSize().width);
	    addChild(bCenter, 1);

	    CCSprite sky = CCSprite.spriteWithSpriteFrameName("statistic_chart05.png");
	    sky.setAnchorPoint(0, 0);
	    sky.setPosition(width - 25f, 0);
	    addChild(sky, 4);
	}
	
	private void buildLineGeometry(float width, float height) {
	    // One series block holds two vertices per sample (bar top and bottom) for the triangle
	    // strip, then one vertex per sample for the outline.
	    strideA = values.length * 2;
	    pointCount = values.length;
	    segmentStride = strideA + pointCount;
	    // Floats are two per vertex: three series blocks, then 36 floats (18 vertices) of frame.
	    float[] coords = new float[segmentStride * 6 + 36];

	    float lineStart = timestamps[0];
	    // The horizontal span left for samples once 42 points of margin are taken off, in pixels.
	    float timeRange = width - CCMacros.CC_CONTENT_SCALE_FACTOR() * 42f;

	    writeBars(values, timeRange, height, coords, lineStart, 0);
	    // Offsets are in floats, so each series block starts at segmentStride * 2 floats past the
	    // one before.
	    writeBars(deltas, timeRange, height, coords, lineStart, segmentStride * 2);
	    writeBars(extents, timeRange, height, coords, lineStart, segmentStride * 2 * 2);
	    writeFrame(coords, segmentStride * 3 * 2, width, height);

	    vertexBuffer = toFloatBuffer(coords);
	}
	
	private void buildWideGeometry(float width, float height) {
	    // Each sample takes four vertices (a rectangle from the previous x to its own x) plus two
	    // outline vertices.
	    strideA = values.length * 4;
	    pointCount = values.length * 2;
	    segmentStride = strideA + pointCount;
	    float[] coords = new float[segmentStride * 6 + 36];

	    float startTs = timestamps[0];

	    // Samples fill 95% of the width; the newest sits at winX and the oldest at 0.
	    float winX = width * 0.95f;
	    writeSegments(values, winX, height, coords, startTs, 0);
	    writeSegments(deltas, winX, height, coords, startTs, segmentStride * 2);
	    writeSegments(extents, winX, height, coords, startTs, segmentStride * 2 * 2);
	    writeFrame(coords, segmentStride * 3 * 2, width, height);

	    vertexBuffer = toFloatBuffer(coords);
	}
	
	/**
	 * Rounds the largest value up to an axis top and sets matching grid values. Example: yMax 8
	 * gives 12 with lines at 5 and 10. setSamples never passes less than 1, so the smallest top is
	 * 7.
	 */
	private int computeScale(int yMax) {
	    if (yMax < 7) {
	        gridValues = new int[] {1, 3, 5};
	        return 7;
	    }

	    if (yMax < 12) {
	        gridValues = new int[] {5, 10};
	        return 12;
	    }

	    if (yMax < 17) {
	        gridValues = new int[] {5, 10, 15};
	        return 17;
	    }

	    if (yMax < 22) {
	        gridValues = new int[] {10, 20};
	        return 22;
	    }

	    if (yMax < 33) {
	        gridValues = new int[] {10, 20, 30};
	        return 33;
	    }

	    if (yMax < 44) {
	        gridValues = new int[] {20, 40};
	        return 44;
	    }

	    if (yMax < 49) {
	        gridValues = new int[] {15, 30, 45};
	        return 49;
	    }

	    if (yMax < 55) {
	        gridValues = new int[] {25, 50};
	        return 55;
	    }

	    if (yMax < 75) {
	        gridValues = new int[] {20, 40, 60};
	        return 75;
	    }

	    if (yMax < 110) {
	        gridValues = new int[] {50, 100};
	        return 110;
	    }

	    // Example: 250 becomes 270, then 2, then 3, then 300, with grid lines at 150 and 300.
	    // Exactly 110 gives 200.
	    yMax += 20;
	    yMax /= 100;
	    yMax++;
	    yMax *= 100;
	    gridValues = new int[] {yMax / 2, yMax};

	    return yMax;
	}
	
	/**
	 * Writes 18 line vertices in pairs: the x axis with a two-line arrowhead at its right end, the
	 * y axis with one at its top, and three 10-pixel ticks left of the y axis.
	 */
	private void writeFrame(float[] coords, int strokeStride, float width, float height) {
	    float offset = height - 10f;

	    coords[strokeStride + 0] = 0f;
	    coords[strokeStride + 1] = 0f;
	    coords[strokeStride + 2] = width;
	    coords[strokeStride + 3] = 0f;
	    coords[strokeStride + 4] = width;
	    coords[strokeStride + 5] = 0f;
	    coords[strokeStride + 6] = width - 10f;
	    coords[strokeStride + 7] = 10f;
	    coords[strokeStride + 8] = width;
	    coords[strokeStride + 9] = 0f;
	    coords[strokeStride + 10] = width - 10f;
	    coords[strokeStride + 11] = -10f;

	    coords[strokeStride + 12] = 0f;
	    coords[strokeStride + 13] = 0f;
	    coords[strokeStride + 14] = 0f;
	    coords[strokeStride + 15] = height;
	    coords[strokeStride + 16] = 0f;
	    coords[strokeStride + 17] = height;
	    coords[strokeStride + 18] = -10f;
	    coords[strokeStride + 19] = offset;
	    coords[strokeStride + 20] = 0f;
	    coords[strokeStride + 21] = height;
	    coords[strokeStride + 22] = 10f;
	    coords[strokeStride + 23] = offset;

	    // Ticks at a quarter, a half and three quarters of the height.
	    offset = height * 0.25f;
	    coords[strokeStride + 24] = 0f;
	    coords[strokeStride + 25] = offset;
	    coords[strokeStride + 26] = -10f;
	    coords[strokeStride + 27] = offset;

	    offset = height * 0.5f;
	    coords[strokeStride + 28] = 0f;
	    coords[strokeStride + 29] = offset;
	    coords[strokeStride + 30] = -10f;
	    coords[strokeStride + 31] = offset;

	    offset = height * 0.75f;
	    coords[strokeStride + 32] = 0f;
	    coords[strokeStride + 33] = offset;
	    coords[strokeStride + 34] = -10f;
	    coords[strokeStride + 35] = offset;
	}
	
	/**
	 * Fills one bar-layout series block. Fill pairs end at colOffset and outline points end at
	 * rowOffset = offset + segmentStride * 2.
	 */
	private void writeBars(int[] values, float timeRange, float chartHeight, float[] coords, float lineStart, int offset) {
	    int colOffset = offset + values.length * 4;
	    int rowOffset = colOffset + values.length * 2;

	    // The newest sample is placed here; older ones move left by up to timeRange, so x spans 17
	    // to timeRange + 17 scaled points.
	    float left = timeRange + 17f * CCMacros.CC_CONTENT_SCALE_FACTOR();
	    float bottom = 20.5f * CCMacros.CC_CONTENT_SCALE_FACTOR();
	    float height = chartHeight - bottom;

	    // samples are written from the end of each block backwards
	    for (int i = 0, pos; i < values.length; i++) {
	        // Example: pixel width 400 at scale 1 gives timeRange 358 and left 375. A sample 20 s
	        // older than the newest, with timeSpan 40, gets x = 375 - 179 = 196.
	        float x = left + (timeRange * (timestamps[i] - lineStart)) / timeSpan;
	        float y = bottom + (height * values[i]) / scaleMax;

	        // Sample i fills the four floats just below colOffset - 4i, so the oldest sample ends
	        // up first and strips run left to right.
	        pos = colOffset - i * 4;
	        coords[pos - 4] = x;
	        coords[pos - 3] = y;
	        coords[pos - 2] = x;
	        coords[pos - 1] = bottom;

	        pos = rowOffset - i * 2;

	        coords[pos - 2] = x;
	        coords[pos - 1] = y;
	    }
	}
	
	/**
	 * Fills one stepped-layout series block. Each sample draws a rectangle from its own x to the x
	 * of the next newer sample, at its own height from y 0.
	 */
	private void writeSegments(int[] records, float width, float height, float[] coords, float startTs, int offset) {
	    int colOffset = offset + 8 * records.length;
	    int rowOffset = colOffset + 8 * records.length / 2;
	    float prevX = width;

	    // samples are written from the end of each block backwards
	    for (int i = 0, pos; i < records.length; i++) {
	        // timestamps[i] - startTs is zero or negative, so nodeX runs from width down to 0.
	        float nodeX = width + (width * (timestamps[i] - startTs)) / timeSpan;
	        float nodeY = height * records[i] / scaleMax;

	        // Sample i occupies the eight floats just below colOffset - 8i. For i = 0, prevX
	        // equals nodeX, so the newest rectangle has zero width.
	        pos = colOffset - 8 * i;

	        coords[pos - 8] = nodeX;
	        coords[pos - 7] = nodeY;
	        coords[pos - 6] = nodeX;
	        coords[pos - 5] = 0f;
	        coords[pos - 4] = prevX;
	        coords[pos - 3] = nodeY;
	        coords[pos - 2] = prevX;
	        coords[pos - 1] = 0f;

	        pos = rowOffset - 4 * i;
	        coords[pos - 4] = nodeX;
	        coords[pos - 3] = nodeY;
	        coords[pos - 2] = prevX;
	        coords[pos - 1] = nodeY;

	        // Carries this x to the next, older sample as its right edge.
	        prevX = nodeX;
	    }
	}
	
	/**
	 * Walks back from the newest sample and keeps newest-first samples at least span/interval
	 * apart, stopping before any sample older than span. Example, step 36 and times 100, 90, 70,
	 * 60: 100 is kept, 90 and 70 are within 36 of it, 60 is 40 away and starts the next kept
	 * sample, giving [100, 60]. Every returned sample is a copy.
	 */
	private java.util.ArrayList<GameStats.Sample> selectSamples(java.util.ArrayList<GameStats.Sample> samples, float span, int interval) {
	    java.util.ArrayList<GameStats.Sample> out = new java.util.ArrayList<>();

	    GameStats.Sample temp = samples.get(samples.size() - 1);
	    GameStats.Sample curr;
	    float cut = Math.max(0f, temp.time - (float) span);
	    float step = span / interval;

	    curr = new GameStats.Sample(temp);
	    for (int i = samples.size() - 2; i >= 0; i--) {
	        GameStats.Sample rec = samples.get(i);
	        float time = rec.time;

	        if (time < cut)
	            break;

	        float timeAfter = curr.time - time;

	        // A sample within step of curr is skipped; curr stays the newer one.
	        if (timeAfter > step) {
	            out.add(curr);
	            curr = new GameStats.Sample(rec);
	        }
	    }

	    out.add(curr);

	    // Makes sure the chart gets two points: the oldest raw sample is added, or a single sample
	    // is duplicated 0.5 s later.
	    if (out.size() <= 1) {
	        if (samples.size() > 1) {
	            curr = new GameStats.Sample(samples.get(0));
	            out.add(curr);
	        }
	        else {
	            if (samples.size() == 1) {
	                curr = new GameStats.Sample(samples.get(0));
	                curr.time += 0.5f;
	                out.add(1, curr);
	            }
	        }
	    }

	    // curr is the last sample added, so the span reaches from the newest time to it.
	    timeSpan = temp.time - curr.time;
	    // Reports the newest sample as y, x - y - z and z.
	    host.updateScores(temp.y, temp.x - temp.y - temp.z, temp.z);

	    return out;
	}
	
	/**
	 * The time of the newest sample, or 0 before any samples are set.
	 */
	public float getStartTime() {
	    if (timestamps == null)
	        return 0;

	    return timestamps[0];
	}

	/**
	 * GL client vertex arrays need a direct buffer in native byte order; position 0 makes GL read
	 * from the first float.
	 */
	protected FloatBuffer toFloatBuffer(float[] a) {
		ByteBuffer bb = ByteBuffer.allocateDirect(a.length * Float.BYTES);
		bb.order(java.nio.ByteOrder.nativeOrder());

		FloatBuffer b = bb.asFloatBuffer();
		b.put(a);
		b.position(0);

		return b;
	}
	
	public void setSamples(ArrayList<GameStats.Sample> records, float span, int interval) {
		// Empty input keeps the earlier arrays and scale unchanged.
		if (records.size() <= 0)
			return;

		ArrayList<GameStats.Sample> samples = selectSamples(records, span, interval);

        int n = samples.size();
        // The arrays are reallocated only when the sample count changes.
        if (values == null || values.length != n) {
            values = new int[n];
            deltas = new int[n];
            extents = new int[n];
            timestamps = new float[n];
		}

		// Starting at 1 means a chart of zeros still gets a positive scale (7).
		int yMax = 1;
		int i = 0;

		for (GameStats.Sample sam : samples) {
			values[i] = sam.x;
            deltas[i] = sam.x - sam.y;
            extents[i] = sam.z;
            timestamps[i] = sam.time;

            yMax = Math.max(yMax, sam.x);

			i++;
		}

		scaleMax = computeScale(yMax);
	}
	
	/**
	 * Ends the reveal by drawing every sample and reporting the newest sample, which works back to
	 * y, x - y - z and z, the same figures selectSamples sends.
	 */
	public void reset() {
	    this.unscheduleUpdate();
	    this.pointVertexCount = this.pointCount;
	    this.lineVertexCount = this.strideA;
	    host.updateScores(values[0] - deltas[0], deltas[0] - extents[0], extents[0]);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// update drives the reveal only while the node is on stage.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}

	@Override
	public void update(float delta) {
	    float progress = elapsed + delta;
	    elapsed = progress;

	    if (progress >= 1.5f) {
	        // animating finished
	        reset();
	        return;
	    }
	    // compute curr position
	    float newStart = timestamps[0] - (timeSpan * (1 - progress / 1.5f));
	    // newStart moves from the oldest time toward the newest over 1.5 s. The scan finds the
	    // oldest index still newer than newStart; every sample older than it is shown.
	    int careIdx = this.timestamps.length - 1;

	    while (careIdx >= 0) {
	        if (this.timestamps[careIdx] > newStart) {
	            // Example: timestamps 100, 60, 20 with progress 0.75 give newStart 60; index 0 is
	            // the first newer one, so 2 samples show.
	            int shown = this.timestamps.length - careIdx - 1;
	            if (compactLayout) {
	                // Per sample: four fill and two outline vertices in the stepped layout, two
	                // and one in the bar layout.
	                pointVertexCount = shown * 2;
	                lineVertexCount = shown * 4;
	            }
	            else {
	                pointVertexCount = shown;
	                lineVertexCount = shown * 2;
	            }

	            // Scores are sent only when the shown count changes, not on every frame.
	            if (shown != lastIndex) {
	                host.updateScores(values[careIdx], deltas[careIdx] - values[careIdx], extents[careIdx] - deltas[careIdx]);
	            }
	            lastIndex = shown;
	            break;
	        }

	        careIdx--;
	    }
	}

	@Override
	public void draw() {
	    // wir zeichnen mit glDrawArrays aus dem uebertragenen VertexBuffer direkt
	    GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	    GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

	    // turn off texturing
	    GLES10.glDisable(GLES10.GL_TEXTURE_2D);

	    // Each series is drawn as a fill strip and then its outline, both read from the one buffer
	    // at vertex offsets. Drawing from a block's start shows the oldest samples first.
	    GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
	    GLES10.glLineWidth(3f);

	    GLES10.glColor4f(187f / 255, 255f / 255, 154f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, lineVertexCount);

	    GLES10.glColor4f(65f / 255, 195f / 255, 0f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, strideA, pointVertexCount);

	    GLES10.glColor4f(255f / 255, 247f / 255, 154f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, segmentStride, lineVertexCount);

	    GLES10.glColor4f(181f / 255, 167f / 255, 0f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, segmentStride + strideA, pointVertexCount);

	    GLES10.glColor4f(255f / 255, 177f / 255, 154f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 2 * segmentStride, lineVertexCount);

	    GLES10.glColor4f(194f / 255, 46f / 255, 0f / 255, alpha);
	    GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, 2 * segmentStride + strideA, pointVertexCount);

	    // restore default state
	    GLES10.glLineWidth(1f);
	    // Puts back the line width and colour that the rest of the renderer expects.
	    GLES10.glColor4f(1, 1, 1, 1);

	    // restore default blend-fkt
	    GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

	    // turn on color and texture coordinate arrays and textures again
	    GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
	    // Re-enables the arrays and texturing disabled at the start, for the sprites drawn next.
	    GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	    GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	@Override
	public CCTypes.ccColor3B color() {
		// nothing
		return null;
	}

	@Override
	public void setColor(CCTypes.ccColor3B _color) {
		// nothing
	}

	@Override
	public int opacity() {
		// Example: alpha 0.5 reads back as 128.
		return Math.round(alpha * 255);
	}

	@Override
	public void setOpacity(int opacity) {
		alpha = opacity / 255.0f;
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
		// nothing
	}

	@Override
	public void setColor(int red, int green, int blue) {
		// nothing
	}

	@Override
	public void setContentSize(float width, float _height) {
		// The given height is ignored; the chart is always 112 points tall.
		super.setContentSize(width, 112f);
		
		// Sprites are placed in points.
		buildAxes(this.contentSize().width, this.contentSize().height);
		
		// Vertex geometry is built in pixels, which is why writeBars scales its margins by the
		// content scale factor.
		float resWidth = contentSizeInPixels().width;
		float resHeight = contentSizeInPixels().height;
		
		if (compactLayout) {
			buildWideGeometry(resWidth, resHeight);
		} else {
			buildLineGeometry(resWidth, resHeight);
		}
	}
}
