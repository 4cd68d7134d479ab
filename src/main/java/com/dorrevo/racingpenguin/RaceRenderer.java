/*
 * Runs and draws one race of the penguin game with OpenGL ES 1.1. The constructor loads the world
 * and penguin textures and the track's control points. It expands every three points into an
 * 83-vertex triangle fan, uploads those fans as buffers, and builds the quads for sprites,
 * checkpoints, clouds and HUD. draw is then called once per frame: it advances the main penguin's
 * physics (hold-dependent gravity, snapping to the ground, energy keeping, drag), handles pickups,
 * plumes and replays, and renders background, terrain, checkpoints, penguins, clouds and HUD in
 * that order. Much of the state is static and shared with the static helpers snapToTerrain,
 * findCameraY and checkCheckpoint, so the constructor resets the parts a new race needs before
 * draw runs.
 */
package com.dorrevo.racingpenguin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.dorrevo.util.Vector2;
import com.dorrevo.game.audio.SoundManager;
import com.dorrevo.racingpenguin.activities.Jogo;
import com.dorrevo.racingpenguin.activities.LevelFailedActivity;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.free.R;
import com.dorrevo.racingpenguin.multiplayer.RemotePenguin;
import com.dorrevo.racingpenguin.trackset.AntarcticTrack;
import com.dorrevo.racingpenguin.trackset.HawaiiTrack;
import com.dorrevo.racingpenguin.trackset.RainbowTrack;
import com.dorrevo.racingpenguin.trackset.RioTrack;
import com.dorrevo.racingpenguin.trackset.SaharaTrack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class RaceRenderer handles the actual rendering and positioning of
 * all the graphical stuff like penguins, background and finish line etc
 */
public class RaceRenderer {
	/**
	 * Read once when the class loads. True draws the terrain with one indexed glDrawElements call;
	 * false draws it with one glDrawArrays fan per segment.
	 */
	private static final boolean useElements = MainConfig.useIndexedDrawing();
	/**
	 * Vertical camera reference for the frame: the smoothed terrain height from findCameraY minus
	 * eyeOffset. The view transform maps it onto the bottom edge of the screen.
	 */
	static float cameraY = -1;
	/**
	 * Weight of the newest minimum height in the exponential smoothing of smoothedHeight.
	 * loadTrack recomputes it from lookAhead, so this start value only holds until a track is
	 * loaded.
	 */
	static float smoothFactor = 0.015f;
	/**
	 * Multiplies the penguin's horizontal speed in findCameraY to get how far ahead the camera
	 * looks for low ground. The terrain replaces it in loadTrack.
	 */
	static float lookAhead = 1.5f;
	static float eyeOffset = 0.3f;
	/**
	 * Screen height over width. It is used as the x scale of the modelview, so one unit spans the
	 * same number of pixels in both directions.
	 */
	static float aspectRatio = 0.6700000166893005f;
	static float spriteSize = 1.75f;
	/**
	 * Downward acceleration while the screen is held. loadTrack overwrites it from the terrain.
	 */
	static float gravity = -20;
	/**
	 * Seconds since the previous frame, recomputed at the top of draw and used by every
	 * integration step.
	 */
	static float deltaTime = 1 / 60.0f;
	/**
	 * Acceleration while not held. loadTrack overwrites it from the terrain.
	 */
	static float flightGravity = -2.5f;
	/**
	 * Strength of the horizontal warp that buildSegment applies to curve points. It is set from
	 * the terrain before the segments are built.
	 */
	static float curvature = 0.5f;
	/**
	 * Wall-clock millis of the previous draw. Zero marks that no frame has been drawn yet, and
	 * draw then uses a delta of zero.
	 */
	static long lastFrameTime = 0;
	static Boolean targetVisible = false;
	static int jumpLimit = 2;
	/**
	 * Scratch vectors that snapToTerrain fills with the unit slope direction and its normal. draw
	 * then rescales them in place and adds them to form the new velocity.
	 */
	static Vector2 slopeDir = new Vector2(0, 0);
	static Vector2 slopeNormal = new Vector2(0, 0);
	// Clouds
	static int bgCount = 50;
	/**
	 * Number of background plume quads moved and drawn per active row. bgPerRow × bgActive is the
	 * loop bound in draw.
	 */
	static int bgPerRow = 50;
	/**
	 * 1 while a plume is running, else 0, so it switches all bgPerRow plume quads on or off at
	 * once.
	 */
	static int bgActive = 0;
	/**
	 * Size of the velocity table. Background quad i moves with dustVelocities[i % dustCount].
	 */
	static int dustCount = 60;
	static Vector2[] bgPositions = new Vector2[bgCount];
	static Vector2[] dustVelocities = new Vector2[dustCount];
	/**
	 * Number of ring-cloud quads in dustBufs. draw shows cloudsPerRing of them per active ring, so
	 * at most 4 rings of 50.
	 */
	static int cloudCount = 200;
	static int cloudsPerRing = 50;
	/**
	 * Number of active cloud rings. Each plume request or magic respawn adds one, and draw sets it
	 * back to 0 four seconds after the last one.
	 */
	static int plumCount = 0;
	/**
	 * Current radius of each ring. draw grows it by plumSpeed per second, and it is reset to 0
	 * when its ring is reused.
	 */
	static float[] plumOffsets = new float[4];
	static float plumSpeed = 2;
	static float bgScale = 4;
	/**
	 * Quad size of a new ring cloud. It shrinks by 6 per unit of ring radius and stops at 0, e.g.
	 * radius 2 gives 13.
	 */
	static float cloudRadiusMax = 25f;
	/**
	 * Control-point heights of the track. Even indices are segment end points, odd ones segment
	 * middles, and index 2 × segmentCount is the last end point.
	 */
	static float[] terrainYs;
	// Public static fields
	public static Penguin mainPenguin = new Penguin();
	/**
	 * Set outside this class. draw handles it on the next racing frame and clears it.
	 */
	public static boolean plumRequested = false;
	/**
	 * Physics, replays and the HUD update only run while this is true. When it is false the
	 * penguins are drawn flipped.
	 */
	public static boolean raceActive = false;
	/**
	 * Set once the finish line, the time limit or the replay end is reached. The constructor
	 * clears it because it is static.
	 */
	public static boolean finished = false;
	/**
	 * Wall-clock millis of the frame on which the race finished.
	 */
	public static long finishTime;
	// Segments for terrain rendering
	static Vector2[][] segmentPoints;
	static Vector2[][] segmentUvs;
	static int segmentCount;
	/**
	 * Control-point x values, ascending. They are edited in loadTrack so the track starts 5 units
	 * earlier and ends in a flat 16-unit run-out.
	 */
	static float[] terrainXs;
	// Checkpoints
	private static Vector2[] checkpoints;
	private static int checkpointCount;
	/**
	 * Signed distance of the penguin from the surface along the normal, as last computed by
	 * snapToTerrain. Values below 0.06 count as touching.
	 */
	static float groundDistance;
	// Sprite sheet frame for player
	static int playerFrame = 0;
	static Vector2[] spareQuad = new Vector2[4];
	/**
	 * Per-segment amplitude of the wave motion that draw applies in world 5.
	 */
	private static float[] terrainWeights;
	static float[] quadScratch = new float[8]; // x, y, x, y, x, y, x, y
	static int[] indexScratch = new int[8];
	/**
	 * Scratch edges shared by the updateQuad calls.
	 */
	float left, right, top, bottom;
	/**
	 * Next terrain index that checkCheckpoint waits for the penguin to pass. It starts at the
	 * first segment end point and steps by 2, so it visits only end points.
	 */
	static int checkpointIndex;
	// Terrain wave animation
	private static int wavePeriod;
	private long nowMillis;
	/**
	 * Names of the element buffer holding the fan indices, and its index count.
	 */
	private IntBuffer indexVbo = IntBuffer.allocate(1);
	private int indexCount = 0;
	private FloatBuffer ownGroundVerts;
	private FloatBuffer playerUvs;
	private FloatBuffer playerVerts;
	private FloatBuffer opponentUvs;
	private FloatBuffer opponentVerts;
	private int opponentFrame;
	private int ghostFrame;
	private FloatBuffer ghostUvs;
	private FloatBuffer ghostVerts;
	private FloatBuffer[] checkpointBufs;
	/**
	 * Race time, in seconds, of the wave currently baked into segmentPoints. draw needs it to
	 * subtract that wave before adding the new one.
	 */
	private float prevTime;
	/**
	 * Coefficients of the quadratic drag on horizontal speed and on rising speed. Both come from
	 * the terrain.
	 */
	private float dragFactor;
	private float risingDrag;
	/**
	 * Horizontal speed given to the penguin by respawnPenguin. The single-argument
	 * loadPenguinTexture sets it for some penguin types.
	 */
	private float resetSpeed = 1f;
	/**
	 * Energy per unit mass, v²/2 − g·y, taken before this frame's move. A landing that loses
	 * energy is scaled back up to it.
	 */
	private float prevEnergy;
	/**
	 * Lagged x followed by the magic penguin's camera. It moves lerpFactor of the remaining gap
	 * each frame.
	 */
	private float smoothX;
	private float currentGravity;
	/**
	 * Race time in millis, with paused time left out.
	 */
	private long raceMillis;
	private float bgTargetX;
	private float bgTargetY;
	private float speedMag;
	private float newEnergy;
	private float dustAngle;
	private float dustRadius;
	private PenguinShapes ownShapes;
	/**
	 * View scale. It is 1 near the ground and grows when the penguin rises more than one unit
	 * above cameraY. findCameraY also uses it to stretch its look-ahead.
	 */
	float zoom;
	static long lastPlumTime;
	/**
	 * With 0.1 the smoothed x closes 10% of the gap per frame. A gap of 1 becomes 0.9 after one
	 * frame and about 0.35 after ten.
	 */
	float lerpFactor = 0.1f;
	/**
	 * The finish line is terrainXs[2n + 1 − 3] = terrainXs[2n − 2], where n is segmentCount. That
	 * is the last real end point before the flat run-out.
	 */
	int finishOffset = 3;
	int unusedCount = 4;
	private IntBuffer vertexVbo = IntBuffer.allocate(1);
	private IntBuffer texVbo = IntBuffer.allocate(1);
	private Penguin opponentPenguin = new Penguin();
	private Penguin ghostPenguin = new Penguin();
	/**
	 * Five u,v pairs for the terrain strip. loadTrack swaps in the set for the current world.
	 * buildSegment takes pairs 2, 3 and 4 for the bottom vertices, and interpolates the surface u
	 * between entries 2 and 0 with v from entry 3.
	 */
	float[] terrainUvs =
			{0.65234375f, 0.00390625f, 0.65625f, 0.00390625f, 0.65234375f, 0.99609375f, 0.65625f, 0.99609375f,
					0.6542969f, 0.99609375f};
	Vector2[] spareSpriteA =
			{new Vector2(0.579101562f, 0.69921875f), new Vector2(0.579101562f, 0.75f), new Vector2(0.6884765625f, 0.69921875f),
					new Vector2(0.6884765625f, 0.75f), new Vector2(0.6396484375f, 0.7265625f)};
	/**
	 * The first four points are quad corners in strip order (top-left, bottom-left, top-right,
	 * bottom-right). Point 4 is the anchor that buildSprite and updateQuad centre the quad on.
	 * Only the first four are read as texture coordinates.
	 */
	Vector2[] bgSpriteUv =
			{new Vector2(0.579101562f, 0.62597656f), new Vector2(0.579101562f, 0.69921875f), new Vector2(0.6884765625f, 0.62597656f),
					new Vector2(0.6884765625f, 0.69921875f), new Vector2(0.6435547f, 0.6621094f)};
	Vector2[] spareSpriteB =
			{new Vector2(0.6884765625f, 0.62597656f), new Vector2(0.6884765625f, 0.719726562f), new Vector2(0.9995117f, 0.62597656f),
					new Vector2(0.9995117f, 0.719726562f), new Vector2(0.830078125f, 0.68359375f)};
	private boolean tinted = false;
	/**
	 * HUD sprite regions: the time bar, the position marker and the finish flag. Each is laid out
	 * like bgSpriteUv.
	 */
	Vector2[] progressBarUvPts =
			{new Vector2(0.33203125f, 0.638671875f), new Vector2(0.33203125f, 0.736328125f), new Vector2(0.49902344f, 0.638671875f),
					new Vector2(0.49902344f, 0.736328125f), new Vector2(0.4765625f, 0.6953125f)};
	Vector2[] markerUvPts =
			{new Vector2(0.49902344f, 0.638671875f), new Vector2(0.49902344f, 0.736328125f), new Vector2(0.5546875f, 0.638671875f),
					new Vector2(0.5546875f, 0.736328125f), new Vector2(0.5292969f, 0.6953125f)};
	Vector2[] finishMarkerUvPts =
			{new Vector2(0.5546875f, 0.638671875f), new Vector2(0.5546875f, 0.736328125f), new Vector2(0.5761719f, 0.638671875f),
					new Vector2(0.5761719f, 0.736328125f), new Vector2(0.564453125f, 0.6953125f)};
	/**
	 * Terrain strip coordinates for each world, picked by loadTrack.
	 */
	float[] uvsWorld1 =
			{0.05859375f, 0.2641601562f, 0.060546875f, 0.2641601562f, 0.05859375f, 0.6245117187f, 0.060546875f,
					0.6245117187f, 0.059570312f, 0.6245117187f};
	float[] uvsWorld4 =
			{0.030273438f, 0.2641601562f, 0.032226562f, 0.2641601562f, 0.030273438f, 0.6245117187f, 0.032226562f,
					0.6245117187f, 0.03125f, 0.6245117187f};
	float[] uvsWorld3 =
			{0.040039062f, 0.2641601562f, 0.041992188f, 0.2641601562f, 0.040039062f, 0.6245117187f, 0.041992188f,
					0.6245117187f, 0.041015625f, 0.6245117187f};
	float[] uvsWorld2 =
			{0.049804688f, 0.2641601562f, 0.051757812f, 0.2641601562f, 0.049804688f, 0.6245117187f, 0.051757812f,
					0.6245117187f, 0.05078125f, 0.6245117187f};
	float[] uvsWorld5 =
			{0.01953125f, 0.2641601562f, 0.021484375f, 0.2641601562f, 0.01953125f, 0.6245117187f, 0.021484375f,
					0.6245117187f, 0.020507812f, 0.6245117187f};
	/**
	 * Texture region stretched over screenQuad as the full-screen background.
	 */
	Vector2[] backgroundUvPts =
			{new Vector2(0.06201172f, 0.0f), new Vector2(0.06201172f, 0.625f), new Vector2(0.999511719f, 0.0f),
					new Vector2(0.999511719f, 0.625f)};
	/**
	 * Cloud sprite frames. animUvs and animBuffer pick them by index for the plume quads, and the
	 * ring clouds always use animUv6.
	 */
	Vector2[] animUv1 =
			{new Vector2(0.714843750f, 0.727539062f), new Vector2(0.714843750f, 0.749023438f), new Vector2(0.738281250f, 0.727539062f),
					new Vector2(0.738281250f, 0.749023438f), new Vector2(0.726562500f, 0.738281250f)};
	Vector2[] animUv2 =
			{new Vector2(0.738281250f, 0.727539062f), new Vector2(0.738281250f, 0.749023438f), new Vector2(0.761718750f, 0.727539062f),
					new Vector2(0.761718750f, 0.749023438f), new Vector2(0.750000000f, 0.738281250f)};
	Vector2[] animUv3 =
			{new Vector2(0.761718750f, 0.727539062f), new Vector2(0.761718750f, 0.749023438f), new Vector2(0.786132812f, 0.727539062f),
					new Vector2(0.786132812f, 0.749023438f), new Vector2(0.774414062f, 0.738281250f)};
	Vector2[] animUv4 =
			{new Vector2(0.786132812f, 0.727539062f), new Vector2(0.786132812f, 0.749023438f), new Vector2(0.809570312f, 0.727539062f),
					new Vector2(0.809570312f, 0.749023438f), new Vector2(0.797851562f, 0.738281250f)};
	Vector2[] animUv5 =
			{new Vector2(0.809570312f, 0.727539062f), new Vector2(0.809570312f, 0.749023438f), new Vector2(0.832031250f, 0.727539062f),
					new Vector2(0.832031250f, 0.749023438f), new Vector2(0.820312500f, 0.738281250f)};
	Vector2[] animUv6 =
			{new Vector2(0.832031250f, 0.727539062f), new Vector2(0.832031250f, 0.749023438f), new Vector2(0.855468750f, 0.727539062f),
					new Vector2(0.855468750f, 0.749023438f), new Vector2(0.843750000f, 0.738281250f)};
	Vector2[] spareUv =
			{new Vector2(0.340820312f, 0.687011719f), new Vector2(0.340820312f, 0.701660156f), new Vector2(0.356933594f, 0.687011719f),
					new Vector2(0.356933594f, 0.701660156f), new Vector2(0.348632812f, 0.694335938f)};
	/**
	 * Wave offset of each segment vertex at prevTime and at the current time, before the
	 * per-segment weight is applied.
	 */
	private double[] prevWave = new double[83];
	private double[] curWave = new double[83];
	private Vector2 progressPos = new Vector2(0, 0);
	/**
	 * Flattened copies of segmentPoints and segmentUvs, refilled each world-5 frame before new
	 * buffers are made from them.
	 */
	private float[] updatedVerts = null;
	private float[] updatedUvs = null;
	/**
	 * GL texture names: 0 for the world atlas, 1 for the player (or the watched replay), 2 for the
	 * opponent.
	 */
	int[] textureIds = new int[3];
	private SoundManager soundManager;
	Jogo game;
	/**
	 * Built once here and filled with the run's extras when the single-player time limit runs out.
	 */
	Intent failIntent;
	Context context;
	private GameDataManager gameData;
	private boolean sfxAllowed;
	public boolean kidsPenguin;
	private boolean superPenguin;
	private boolean magicPenguin;
	/**
	 * Gravity multiplier for the kids penguin while held and falling (1.2), and divisor of flight
	 * gravity for the super penguin (1.3). Both are 1 for every other type.
	 */
	private float kidsSpeedMult;
	private float superSpeedMult;
	int stateA;
	int stateB;
	float startX;
	float goalTime;
	private FloatBuffer[] bgBufs; // background elements
	/**
	 * Ring-cloud quads. There are cloudCount of them, not dustCount, and each ring uses
	 * cloudsPerRing consecutive entries.
	 */
	private FloatBuffer[] dustBufs;
	/**
	 * Sprite quads for the main penguin's poses, built once around the origin and placed each
	 * frame with glTranslatef.
	 */
	private FloatBuffer ownFlippedAirVerts;
	private FloatBuffer ownFlippedGroundVerts;
	private FloatBuffer ownAirFirstVerts;
	private FloatBuffer ownAirSecondVerts;
	private FloatBuffer bgUvs;
	/**
	 * Opponent pose quads and texture coordinates. They are only built for the two modes that show
	 * an opponent.
	 */
	private FloatBuffer opponentFlippedAirVerts;
	private FloatBuffer opponentFlippedGroundVerts;
	private FloatBuffer opponentGroundVerts;
	private FloatBuffer opponentAirFirstVerts;
	private FloatBuffer opponentAirSecondVerts;
	private FloatBuffer opponentAirFirstUvs;
	private FloatBuffer opponentFlippedAirUvs;
	private FloatBuffer opponentFlippedGroundUvs;
	private FloatBuffer opponentGroundUvs;
	private FloatBuffer opponentAirSecondUvs;
	/**
	 * Replay that positions opponentPenguin from race time.
	 */
	private RemotePenguin opponent;
	private FloatBuffer opponentMarker;
	private FloatBuffer opponentMarkerUvs;
	/**
	 * Replay that positions ghostPenguin. It is either the watched run or the previous session's
	 * run.
	 */
	private RemotePenguin ghost;
	/**
	 * Length of the watched run in millis. Watching ends once raceMillis reaches it.
	 */
	private long ghostFinishMillis;
	/**
	 * Corners of the whole clip-space square, in strip order, for the background.
	 */
	private FloatBuffer screenQuad;
	private FloatBuffer playerMarker;
	private FloatBuffer progressBar;
	private FloatBuffer finishMarker;
	private FloatBuffer progressBarUvs;
	private FloatBuffer playerMarkerUvs;
	private FloatBuffer finishMarkerUvs;
	private FloatBuffer ownAirFirstUvs;
	private FloatBuffer ownFlippedAirUvs;
	private FloatBuffer ownFlippedGroundUvs;
	private FloatBuffer ownGroundUvs;
	private FloatBuffer ownAirSecondUvs;
	private FloatBuffer backgroundUvs;
	private FloatBuffer animBuf6;
	private FloatBuffer animBuf5;
	private FloatBuffer animBuf3;
	private FloatBuffer animBuf1;
	private FloatBuffer animBuf2;
	private FloatBuffer animBuf4;
	private FloatBuffer trackVerts;
	private FloatBuffer trackUvs;
	/**
	 * Pose shapes of the opponent's penguin type, set by the two-argument loadPenguinTexture.
	 */
	private PenguinShapes opponentShapes;

	public RaceRenderer(GL10 gl, Context context, Jogo game) {
		// Generate 3 texture slots: world bg, player, opponent
		GLES11.glGenTextures(3, textureIds, 0);
		this.soundManager =
				((RacingPenguinApplication) game.getApplication()).getSoundManager();
		this.game = game;
		// The fail screen is reached from the activity, so the intent uses game as its context.
		failIntent = new Intent(this.game, LevelFailedActivity.class);
		this.context = context;
		// finished, raceActive, plumCount and bgActive are static and would keep the last race's
		// values unless they are reset here.
		finished = false;
		gameData =
				((RacingPenguinApplication) context.getApplicationContext())
						.getGameDataManager();
		sfxAllowed = gameData.isSoundEffectsAllowed();
		kidsPenguin = gameData.getSelectedPenguin().equals(Penguin.PenguinType.KIDS);
		superPenguin = gameData.getSelectedPenguin().equals(Penguin.PenguinType.SUPER);
		magicPenguin = gameData.getSelectedPenguin().equals(Penguin.PenguinType.MAGIC);
		// Only the selected type's multiplier differs from 1. A kids penguin gets 1.2 and a super
		// penguin 1.3.
		kidsSpeedMult = kidsPenguin ? 1.2f : 1;
		superSpeedMult = superPenguin ? 1.3f : 1;
		raceActive = false;
		plumCount = 0;
		bgActive = 0;
		// Textures load before the sprite buffers because loadPenguinTexture also sets ownShapes,
		// which the sprite buffers are built from.
		loadBackgroundTexture();
		loadPenguinTexture(this.gameData.getSelectedPenguin());
		// loadTrack fills terrainXs, terrainYs, segmentCount and the physics constants. Everything
		// below reads them.
		loadTrack();
		mainPenguin = new Penguin();
		// Every penguin starts 0.04 above control point 1, the middle of the first segment.
		mainPenguin.position = new Vector2(terrainXs[0 + 1], terrainYs[0 + 1] + .04f);
		mainPenguin.velocity = new Vector2(0.20f, 1.5f);
		opponentPenguin = new Penguin();
		opponentPenguin.position = new Vector2(terrainXs[0 + 1], terrainYs[0 + 1] + .04f);
		ghostPenguin = new Penguin();
		ghostPenguin.position = new Vector2(terrainXs[0 + 1], terrainYs[0 + 1] + .04f);
		aspectRatio = game.screenHeight / game.screenWidth;
		stateA = 1;
		stateB = stateA;
		// Index 2 is the end point of the first segment, the first point checkCheckpoint waits
		// for.
		checkpointIndex = 2;
		startX = terrainXs[segmentCount * 2] / 100 - .2f;
		goalTime =
				game.levelTimes[game.world - 1][game.level - 1][0] / 100.0f + 50.0f * game.difficulty;
		// 83 vertices per segment, flattened into x,y pairs so that segment i begins at float i ×
		// 166.
		segmentPoints = new Vector2[segmentCount][83];
		float[] xyCoords = new float[segmentCount * 2 * 83];
		segmentUvs = new Vector2[segmentCount][83];
		float[] uvCoords = new float[segmentCount * 2 * 83];
		buildSegments(segmentPoints, segmentUvs, terrainXs, terrainYs);
		for (int i = 0; i < segmentCount; i++) {
			for (int j = 0; j < 83; j++) {
				xyCoords[(i * 2 * 83) + (j * 2)] = segmentPoints[i][j].horizontal;
				xyCoords[(i * 2 * 83) + (j * 2 + 1)] = segmentPoints[i][j].vertical;
				uvCoords[(i * 2 * 83) + (j * 2)] = segmentUvs[i][j].horizontal;
				uvCoords[(i * 2 * 83) + (j * 2 + 1)] = segmentUvs[i][j].vertical;
			}
		}
		// One quad of size 1 for each pickup, centred on its position.
		checkpointBufs = new FloatBuffer[checkpointCount];
		for (int i = 0; i < checkpointCount; i++) {
			checkpointBufs[i] =
					createQuadBuffer(bgSpriteUv, new Vector2(checkpoints[i].horizontal, checkpoints[i].vertical), 1f);
		}
		// Create cloud/background bufs
		bgBufs = new FloatBuffer[bgCount];
		dustBufs = new FloatBuffer[cloudCount];
		// The plume quads start in a row at y -2, spread leftwards from x -1.2 over 3 units. For
		// example, i = 25 gives x = -1.2 − 25 × 3 / 50 = -2.7.
		for (int i = 0; i < bgCount; i++) {
			float bgX = -1.2f - ((i % bgPerRow) * 3.0f / bgPerRow);
			float bgY = -2;
			bgPositions[i] = new Vector2(bgX, bgY);
			bgBufs[i] = createQuadBuffer(bgSpriteUv, bgPositions[i], bgScale);
		}
		// Math.random lies in [0, 1), so velX lies in (-2.2, -1.2] and velY in (-0.12, 0.08].
		for (int i = 0; i < dustCount; i++) {
			float velX = (float) (-1.2f - Math.random());
			float velY = (float) ((0.4f - Math.random()) / 5);
			dustVelocities[i] = new Vector2(velX, velY);
		}
		for (int i = 0; i < cloudCount; i++) {
			// i / cloudsPerRing runs 0..3 for 200 clouds, one offset per ring, so cloudCount must
			// stay within cloudsPerRing × plumOffsets.length.
			plumOffsets[i / cloudsPerRing] = 0;
			// The quads of each ring are spread evenly over the full circle, so quad 12 sits a
			// quarter turn round. Every radius starts at 0, so all quads start at the origin.
			float angle = 6.28318f * i / cloudsPerRing;
			dustBufs[i] = createQuadBuffer(bgSpriteUv,
					new Vector2((float) (plumOffsets[i / cloudsPerRing] * Math.sin(angle)),
							(float) (plumOffsets[i / cloudsPerRing] * Math.cos(angle))), bgScale);
		}
		// Sprite size 1.75 with width factor 0.25 and height factor 0.5. See buildSpriteAt for how
		// the pose's fifth point places the quad.
		ownAirFirstVerts = createSpriteBuffer(ownShapes.airFirst, new Vector2(0, 0), spriteSize, .25f, .5f);
		ownFlippedAirVerts = createSpriteBuffer(ownShapes.flippedAir, new Vector2(0, 0), spriteSize, .25f, .5f);
		ownFlippedGroundVerts = createSpriteBuffer(ownShapes.flippedGround, new Vector2(0, 0), spriteSize, .25f, .5f);
		ownGroundVerts = createSpriteBuffer(ownShapes.ground, new Vector2(0, 0), spriteSize, .25f, .5f);
		ownAirSecondVerts = createSpriteBuffer(ownShapes.airSecond, new Vector2(0, 0), spriteSize, .25f, .5f);
		// When watching, the followed penguin becomes the replayed one and the physics block in
		// draw is skipped. Texture slot 1 and ownShapes are reloaded with the recorded player's
		// penguin.
		if (game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			// loads ghost texture
			mainPenguin = ghostPenguin;
			loadPenguinTexture(game.multiplayerData.getPlayerPenguin(), true);
		}
		// Both modes that race a recorded opponent load its texture into slot 2 and build its pose
		// buffers from opponentShapes.
		if (game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_AGAINST ||
				game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			opponent =
					new RemotePenguin(game.multiplayerData.getOpponentReplay(),
							game.multiplayerData.getOpponentTime());
			loadPenguinTexture(game.multiplayerData.getOpponentPenguin(), false);
			opponentAirFirstVerts = createSpriteBuffer(opponentShapes.airFirst, new Vector2(0, 0), spriteSize, .25f, .5f);
			opponentFlippedAirVerts = createSpriteBuffer(opponentShapes.flippedAir, new Vector2(0, 0), spriteSize, .25f, .5f);
			opponentFlippedGroundVerts = createSpriteBuffer(opponentShapes.flippedGround, new Vector2(0, 0), spriteSize, .25f, .5f);
			opponentGroundVerts = createSpriteBuffer(opponentShapes.ground, new Vector2(0, 0), spriteSize, .25f, .5f);
			opponentAirSecondVerts = createSpriteBuffer(opponentShapes.airSecond, new Vector2(0, 0), spriteSize, .25f, .5f);
			opponentAirFirstUvs = toFloatBuffer(opponentShapes.airFirst);
			opponentFlippedAirUvs = toFloatBuffer(opponentShapes.flippedAir);
			opponentFlippedGroundUvs = toFloatBuffer(opponentShapes.flippedGround);
			opponentGroundUvs = toFloatBuffer(opponentShapes.ground);
			opponentAirSecondUvs = toFloatBuffer(opponentShapes.airSecond);
			opponentMarker = createQuadBuffer(markerUvPts, new Vector2(0.4f, -0.9f), 1);
			opponentMarkerUvs = toFloatBuffer(markerUvPts);
		}
		// The ghost is the watched run itself, or the session saved by the last failed
		// single-player attempt, if there is one.
		if (game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			ghost =
					new RemotePenguin(game.multiplayerData.getReplaySeed(),
							game.multiplayerData.getPlayerTime());
			// The player's time is in seconds, so 42.5 becomes 42500 millis.
			ghostFinishMillis =
					(long) (1000.0f * game.multiplayerData.getPlayerTime());

		} else if (game.multiplayerSession != null) {
			ghost = new RemotePenguin(game.multiplayerSession, game.elapsedSeconds);
		}
		// end multiplayer
		screenQuad = toFloatBuffer(new Vector2[]{new Vector2(-1.0f, 1.0f),
				new Vector2(-1.0f, -1.0f), new Vector2(1.0f, 1.0f), new Vector2(1.0f, -1.0f)});
		// The HUD matrix scales x by aspectRatio, so dividing by it here leaves the markers at
		// clip x 0.1, -0.1 and 0.9.
		playerMarker = createQuadBuffer(markerUvPts, new Vector2(0.1f / aspectRatio, -.9f), 1);
		progressBar = createQuadBuffer(progressBarUvPts, new Vector2(-0.1f / aspectRatio, -.9f), 1);
		finishMarker = createQuadBuffer(finishMarkerUvPts, new Vector2(0.9f / aspectRatio, -.9f), 1);
		// Static terrain copies. createBuffers uploads them into VBOs, and world 5 replaces them
		// every frame.
		trackVerts = toFloatBuffer(xyCoords);
		trackUvs = toFloatBuffer(uvCoords);
		ownAirFirstUvs = toFloatBuffer(ownShapes.airFirst);
		ownFlippedAirUvs = toFloatBuffer(ownShapes.flippedAir);
		ownFlippedGroundUvs = toFloatBuffer(ownShapes.flippedGround);
		ownGroundUvs = toFloatBuffer(ownShapes.ground);
		ownAirSecondUvs = toFloatBuffer(ownShapes.airSecond);
		bgUvs = toFloatBuffer(bgSpriteUv);
		progressBarUvs = toFloatBuffer(progressBarUvPts);
		playerMarkerUvs = toFloatBuffer(markerUvPts);
		finishMarkerUvs = toFloatBuffer(finishMarkerUvPts);
		backgroundUvs = toFloatBuffer(backgroundUvPts);
		animBuf6 = toFloatBuffer(animUv6);
		animBuf5 = toFloatBuffer(animUv5);
		animBuf3 = toFloatBuffer(animUv3);
		animBuf1 = toFloatBuffer(animUv1);
		animBuf2 = toFloatBuffer(animUv2);
		animBuf4 = toFloatBuffer(animUv4);
		// createBuffers needs trackVerts and trackUvs, so it must follow their creation.
		createBuffers();
		// Shared GL state for all drawing. Blending uses ONE / ONE_MINUS_SRC_ALPHA, which suits
		// premultiplied alpha. Back faces of counter-clockwise triangles are culled. With depth
		// testing off, draw order alone decides what covers what.
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST);
		GLES11.glDisable(GLES11.GL_LIGHTING);
		GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glFrontFace(GLES11.GL_CCW);
		GLES11.glEnable(GLES11.GL_CULL_FACE);
		GLES11.glCullFace(GLES11.GL_BACK);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		// In worlds 2 and 3, draw paints a solid-coloured copy of the terrain under the textured
		// one.
		tinted = game.world == 2 || game.world == 3;
		// Scratch arrays sized like trackVerts for the world-5 wave update.
		updatedVerts = new float[segmentCount * 2 * 83];
		updatedUvs = new float[segmentCount * 2 * 83];
		// UI calls must run on the UI thread, so the start prompt is posted there. The finished
		// check skips it if the race already ended before it ran.
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!finished) {
					game.setupStartPrompt();
					game.showRaceControls();
				}
			}
		});
		// Asks for a collection once the decoded bitmaps have been recycled.
		System.gc();
	}

	/**
	 * Recalculates aspect ratio.
	 */
	public void setAspectRatio(int width, int height) {
		// Height over width, e.g. 1080 × 1920 gives 1 / 0.5625 = 1.778 and 1920 × 1080 gives
		// 0.5625.
		float pct = ((float) width / height);
		aspectRatio = 1 / pct;
	}

	/**
	 * Loads the texture of the current world into GL texture slot 0
	 */
	private void loadBackgroundTexture() {
		int drawableRes = 0;
		// The atlas resource follows the world number 1–5.
		switch (game.world) {
			case 1:
				drawableRes = R.drawable.texture_antarctic;
				break;
			case 2:
				drawableRes = R.drawable.texture_sahara;
				break;
			case 3:
				drawableRes = R.drawable.texture_rio;
				break;
			case 4:
				drawableRes = R.drawable.texture_rainbow;
				break;
			case 5:
				drawableRes = R.drawable.texture_hawaii;
				break;
			default:
				break;
		}
		InputStream texStream =
				context.getResources().openRawResource(drawableRes);


		Resources resources = game.getResources();
		// Smallest power of two not below the screen width
		int texSize = 1;
		while (texSize < resources.getDisplayMetrics().widthPixels) {
			texSize = texSize << 1;
		}
		// BitmapScaler sizes the decode options against a texSize × texSize target. For a
		// 1080-pixel-wide screen the loop goes 1024 → 2048, so texSize is 2048.
		BitmapFactory.Options options =
				BitmapScaler.createOptions(resources, drawableRes, texSize, texSize);
		Bitmap tex = BitmapFactory.decodeStream(texStream, null, options);
		closeStream(texStream);
		// Slot 0 is bound before setting parameters, because glTexParameter and texImage2D act on
		// the bound texture.
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
				GLES11.GL_TEXTURE_MIN_FILTER,
				GLES11.GL_LINEAR);
		// Repeat wrapping lets texture coordinates outside 0..1 tile rather than clamp.
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, tex, 0);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		// texImage2D has copied the pixels into GL, so the Java bitmap can be freed.
		tex.recycle();
	}

	public void createBuffers() {
		// Buffer sizes are in bytes: 83 vertices × 2 floats × 4 bytes = 664 per segment.
		GLES11.glGenBuffers(1, vertexVbo);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexVbo.get(0));
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, segmentCount * 8 * 83, trackVerts,
				GLES11.GL_STATIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		GLES11.glGenBuffers(1, texVbo);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texVbo.get(0));
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, segmentCount * 8 * 83, trackUvs,
				GLES11.GL_STATIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		// Each segment is drawn as a fan of triangles around its first point
		indexCount = segmentCount * (83 - 2);
		indexCount *= 3;
		// With 81 triangles per segment, 10 segments need 2430 indices. Indices are shorts, so the
		// largest, i × 83 + 82, stays within 32767 only up to 394 segments.
		ShortBuffer indexBuffer = ShortBuffer.allocate(indexCount);
		for (int i = 0; i < segmentCount; i++) {
			short rootIndex = (short) (i * 83);
			// Triangles (root, j, j + 1) for j from 1 to 81 are the same triangles a
			// GL_TRIANGLE_FAN over the 83 vertices draws, so both draw paths match.
			for (int j = 1; j < 82; j++) {
				indexBuffer.put(rootIndex);
				indexBuffer.put((short) (rootIndex + j));
				indexBuffer.put((short) (rootIndex + j + 1));
			}
		}
		// The puts left the position at the end; glBufferData reads from the position onward.
		indexBuffer.rewind();
		GLES11.glGenBuffers(1, indexVbo);
		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexVbo.get(0));
		// Size in bytes: two bytes per short index.
		GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer,
				GLES11.GL_STATIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Loads the game track.
	 */
	public void loadTrack() {
		Terrain terrain = null;
		// Out-of-range level or world values are written back as 1, so the rest of the game sees
		// the clamped values too.
		if (game.level > 8 || game.level < 1) {
			game.level = 1;
		}
		if (game.world > 5 || game.world < 1) {
			game.world = 1;
		}
		if (game.world == 1) {
			terrain = new AntarcticTrack().getTerrain(game.level - 1);
			this.terrainUvs = uvsWorld1;
		} else if (game.world == 2) {
			terrain = new SaharaTrack().getTerrain(game.level - 1);
			this.terrainUvs = uvsWorld2;
		} else if (game.world == 3) {
			terrain = new RioTrack().getTerrain(game.level - 1);
			this.terrainUvs = uvsWorld3;
		} else if (game.world == 4) {
			terrain = new RainbowTrack().getTerrain(game.level - 1);
			this.terrainUvs = uvsWorld4;
		} else if (game.world == 5) {
			terrain = new HawaiiTrack().getTerrain(game.level - 1);
			this.terrainUvs = uvsWorld5;
		}
		// The terrain's arrays are used directly, not copied, so the edits below change the
		// terrain object.
		segmentCount = terrain.getSegmentCount();
		terrainXs = terrain.xs;
		terrainYs = terrain.ys;
		terrainWeights = terrain.weights;
		// Moves the first point 5 units left so the first segment reaches further behind the
		// start.
		terrainXs[0] -= 5 * 1;
		// The last segment becomes a flat run-out at the height of point 2n − 2, with points 8
		// units apart. For example, a last end point at x 100 gives run-out points at 108 and 116.
		terrainYs[segmentCount * 2 - 1] = terrainYs[segmentCount * 2] = terrainYs[segmentCount * 2 - 2];
		terrainXs[segmentCount * 2 - 1] = terrainXs[segmentCount * 2 - 2] + (1 * 8);
		terrainXs[segmentCount * 2] = (1 * 8) + terrainXs[segmentCount * 2 - 1];
		checkpointCount = terrain.getPointCount();
		checkpoints = terrain.getCheckpoints();
		// The physics constants come from these terrain getters. gravity and flightGravity are
		// divided by the unit scale squared, so 20 over scale 2 gives 5.
		gravity = terrain.getGravity() / (terrain.getUnitScale() * terrain.getUnitScale());
		flightGravity = terrain.getFlightGravity() / (terrain.getUnitScale() * terrain.getUnitScale());
		// curvature must be set here, before the constructor calls buildSegments.
		curvature = terrain.getCurvature();
		wavePeriod = terrain.getWavePeriod();
		dragFactor = terrain.getHorizontalDrag();
		risingDrag = terrain.getRisingDrag();
		lookAhead = terrain.getLookAhead();
		// smoothFactor is chosen so that after 60 × lookAhead frames the old height keeps a weight
		// of 0.05. For example, lookAhead 1.5 gives 1 − 0.05^(1/90) ≈ 0.033.
		smoothFactor = (float) (1.0 - Math.pow(0.05, 1.0 / (60.0f * lookAhead)));
	}

	public void draw(GL10 gl) {
		nowMillis = System.currentTimeMillis();
		// The first frame gets a delta of 0, so nothing jumps on it.
		if (lastFrameTime == 0) {
			lastFrameTime = nowMillis;
		}
		// Seconds since the last frame, e.g. 16 ms gives 0.016.
		deltaTime = (nowMillis - lastFrameTime) / 1000f;
		lastFrameTime = nowMillis;
		if (raceActive) {
			// Elapsed race time leaves out paused time, so replays and the time limit ignore
			// pauses.
			raceMillis = nowMillis - game.startTime - game.pausedDuration;
			// Live runs are recorded frame by frame for replays, until the race is over.
			if (!game.raceOver && (
					game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_AGAINST ||
							game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_FIRST)) {
				game.multiplayerStats.recordFrame(mainPenguin, raceMillis / 1000f);
			}
			if (game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_AGAINST ||
					game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
				// The replays place their penguins at the current race time, so they stay in sync
				// with raceMillis.
				opponent.update(raceMillis / 1000f, opponentPenguin);
			}
			if (ghost != null) {
				ghost.update(raceMillis / 1000f, ghostPenguin);
			}
			// If watching replay (show result)
			if (game.gameType == Jogo.GameType.MULTI_PLAYER &&
					game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
				// Watching ends when the replay's recorded time has played through.
				if (Math.abs(ghostFinishMillis) <= raceMillis) {
					finished = true;
					raceActive = false;
				}
			}
			// Physics runs only for a live penguin. A watched penguin is moved entirely by its
			// replay.
			if (game.multiPlayerState != Jogo.MultiPlayerState.WATCHING) {
				// Past the finish line at terrainXs[2n − 2], finishTime is stamped only on the
				// first such frame. Speed above 1 drops by 0.0005 per frame and otherwise stops,
				// and the penguin halts past the first run-out point.
				if (mainPenguin.position.horizontal >=
						terrainXs[segmentCount * 2 + 1 - finishOffset]) {
					if (!finished) {
						finishTime = nowMillis;
					}
					finished = true;
					if (mainPenguin.velocity.horizontal > 1f) {
						mainPenguin.velocity.horizontal -= 0.0005f;
					} else {
						mainPenguin.velocity.horizontal = 0;
					}
					if (mainPenguin.position.horizontal > terrainXs[segmentCount * 2 - 1]) {
						mainPenguin.velocity.horizontal = 0;
					}
				}
				// Boost when a checkpoint item is hit
				if (hitsCheckpoint(mainPenguin.position)) {
					// A pickup adds 3 to horizontal speed.
					mainPenguin.velocity.horizontal += (3);
					soundManager.playFishSound();
				}
				// A plume request resets the plume row to its start positions, adds 4 to
				// horizontal speed, multiplies vertical speed by 1.2 and starts a new ring.
				if (plumRequested) {
					bgActive = 1;
					plumCount++;
					for (int i = 0; i < bgCount; i++) {
						bgTargetX = -1.2f - ((i % bgPerRow) * 3.0f / bgPerRow);
						bgTargetY = -2;
						bgPositions[i].horizontal = (bgTargetX);
						bgPositions[i].vertical = (bgTargetY);
						updateQuad(bgBufs[i], bgSpriteUv, bgPositions[i], bgScale);
					}
					mainPenguin.velocity.horizontal += 4;
					mainPenguin.velocity.vertical *= 1.2;
					soundManager.playFishSound();
					// Rings are reused in turn: the fifth plume gets ring (5 − 1) % 4 = 0.
					plumOffsets[(plumCount - 1) % plumOffsets.length] = 0;
					plumRequested = false;
					lastPlumTime = nowMillis;
				}
				// Four seconds after the last plume, the plume row stops and all rings are
				// dropped.
				if ((nowMillis - lastPlumTime) > 4000) {
					bgActive = 0;
					plumCount = 0;
				}
				// The acceleration depends on the hold. Held going down it is gravity ×
				// kidsSpeedMult (1.2 for kids). Held going up it is gravity × 0.7. Released it
				// is flightGravity / superSpeedMult (1.3 for super).
				currentGravity = mainPenguin.accelerating ? (mainPenguin.velocity.vertical < 0
						? kidsSpeedMult *
						gravity
						: gravity * .7f)
						: flightGravity / superSpeedMult;
				// Energy per unit mass before the move. gravity is negative, so −g·y grows with
				// height.
				prevEnergy =
						(float) ((Math.pow(Vector2.length(mainPenguin.velocity), 2) / 2) - currentGravity * mainPenguin.position.vertical);
				// Velocity is updated before position, so this frame's move already includes this
				// frame's gravity.
				mainPenguin.velocity.vertical += currentGravity * deltaTime;
				mainPenguin.position.horizontal += mainPenguin.velocity.horizontal * deltaTime;
				mainPenguin.position.vertical += mainPenguin.velocity.vertical * deltaTime;
				// snapToTerrain returns true when the penguin is within 0.06 of the surface, and
				// it has then already pushed it out to exactly 0.06.
				if (snapToTerrain()) {
					// Damp the velocity component along the normal, keep the one along the slope
					if (Vector2.dot(mainPenguin.velocity, slopeNormal) < 0 || game.world != 5) {
						Vector2.scale(slopeNormal, Math.abs(Vector2.dot(mainPenguin.velocity, slopeNormal)) *
								0.1f);
					} else {
						Vector2.scale(slopeNormal, Math.abs(Vector2.dot(mainPenguin.velocity, slopeNormal)));
					}
					// Speed along the slope is held to at least 1. Stalling or sliding back clamps
					// it to 1 and marks the penguin flipped.
					speedMag = Vector2.dot(mainPenguin.velocity, slopeDir);
					if (speedMag < 1) {
						speedMag = 1;
						mainPenguin.flipped = true;
					}
					Vector2.scale(slopeDir,
							speedMag * (1 - deltaTime * 0));
					mainPenguin.velocity =
							Vector2.sum(slopeNormal, slopeDir);
					// Keep the energy from before the landing
					if ((Vector2.dot(mainPenguin.velocity, slopeDir) / Vector2.length(mainPenguin.velocity)) >
							.9f) {
						newEnergy =
								(float) ((Math.pow(Vector2.length(mainPenguin.velocity), 2) / 2) - currentGravity * mainPenguin.position.vertical);
						// When the new velocity lies within about 26° of the slope (cosine above
						// 0.9) and energy was lost, speed is scaled by √(prevEnergy / newEnergy).
						// For example, 8 over 2 scales it by 2.
						if (newEnergy < prevEnergy) {
							Vector2.scale(mainPenguin.velocity,
									(float) (Math.sqrt(prevEnergy / newEnergy) * (1 - deltaTime * 0)));
						}
					}
					// The normal points out of the ground, so a positive x marks ground falling
					// toward +x, and being on it clears flipped.
					if (slopeNormal.horizontal > 0) {
						mainPenguin.flipped = false;
					}
					// A magic penguin that ends up flipped is put back on the track instead of
					// sliding.
					if (mainPenguin.flipped && magicPenguin) {
						respawnPenguin();
					}
				} else if (groundDistance > 0.089999996f) {
					mainPenguin.flipped = false;
				}
				// Quadratic drag on rising speed only, with factor 1 - dt·|v|·risingDrag. For
				// example, v 2, dt 1/60 and risingDrag 0.3 give 0.99. Once dt·|v|·risingDrag
				// passes 1, the factor turns negative.
				if (mainPenguin.velocity.vertical > 0) {
					mainPenguin.velocity.vertical *=
							(1 - deltaTime * Math.abs(mainPenguin.velocity.vertical) * risingDrag);
				}
				// Horizontal speed gets the same quadratic drag as rising speed. The super penguin
				// gets none.
				mainPenguin
						.velocity.horizontal *= (1 - deltaTime * Math.abs(mainPenguin.velocity.horizontal) * (superPenguin
						? 0
						: dragFactor));
				// Each active plume quad moves by its table velocity. During the first 3 seconds
				// of a plume, a quad that passes a random x in (-32, -2] restarts at x -1.2,
				// between 0.04 below and 0.06 above the penguin's height.
				for (int i = 0; i < bgPerRow * bgActive; i++) {
					Vector2.add(bgPositions[i], Vector2.scaled(dustVelocities[i % dustCount], deltaTime));
					if ((nowMillis - lastPlumTime) < 3000 &&
							bgPositions[i].horizontal < (-30 * Math.random() - 2)) { // reset the clouds plumes
						bgPositions[i].horizontal = (-1.2f);
						bgPositions[i].vertical = (mainPenguin.position.vertical - (float) Math.random() / 10 + .06f);
					}
				}
				// Each active ring grows by plumSpeed per second, e.g. 2 × 0.016 = 0.032 per frame
				// at 16 ms.
				for (int i = 0; i < plumCount; i++) {
					plumOffsets[i % plumOffsets.length] += plumSpeed * deltaTime;
				}
				// Passing a segment end point fast and close to the ground plays the plume sound,
				// and for a magic penguin adds speed.
				if (RaceRenderer.checkCheckpoint(groundDistance)) {
					soundManager.playPlumSound();
					if (magicPenguin) {
						boostPenguin();
					}
				}
			}
			// When race time passes the level's first time entry, the race ends unless the penguin
			// is a kids penguin or has already finished.
			if (raceMillis > game.levelTimes[game.world - 1][game.level - 1][0] &&
					!kidsPenguin && !finished) {
				if (game.gameType == Jogo.GameType.SINGLE_PLAYER) {
					// Percentage of the track covered, e.g. x 50 with the finish at 200 gives 25.
					failIntent.putExtra("cleared",
							(mainPenguin.position.horizontal * 100.0f /
									terrainXs[segmentCount * 2 + 1 - finishOffset]));
					failIntent.putExtra("com.dorrevo.bikerace.PhaseSelected", game.level);
					failIntent.putExtra("com.dorrevo.bikerace.WorldSelected", game.world);
					game.elapsedSeconds = raceMillis / 1000.0f;
					// The failed run is saved as a session. The next renderer's constructor turns
					// it into the ghost.
					game.multiplayerSession =
							game.multiplayerStats.createSession(mainPenguin, game.elapsedSeconds);
					// raceOver is set here, so the result-screen post further down is skipped for
					// this failure.
					game.startActivityAndFinish(failIntent);
					game.raceOver = true;
					finished = true;
					raceActive = false;
				} else {
					finished = true;
					raceActive = false;
					finishTime = nowMillis;
				}
			}
			// Update HUD
			progressPos.horizontal = (0.1f +
					mainPenguin.position.horizontal / terrainXs[segmentCount * 2 - 2] * 0.79999995f) /
					aspectRatio;
			progressPos.vertical = -.9f;
			updateQuad(playerMarker, markerUvPts, progressPos, 1);
			// The bar's anchor starts at -0.1 and moves toward the marker's position as raceMillis
			// grows against the level's time limit.
			updateQuad(progressBar, progressBarUvPts, new Vector2(
					(0.1f * -1 + (raceMillis) / game.levelTimes[game.world - 1][game.level - 1][0] *
							(progressPos.horizontal * aspectRatio - 0.1f * -1)) / aspectRatio, -.9f), 1);
			// In world 5 the penguin cannot roll backward, and the terrain surface moves as a
			// wave.
			if (game.world == 5) { // Hawaii
				if (mainPenguin.velocity.horizontal < 0) {
					mainPenguin.velocity.horizontal = 0;
				}
				float sampleTime = (raceMillis / 1000.0f);
				double waveFrequency = 2 * Math.PI / wavePeriod;
				// A zero time is replaced so the wave has a nonzero time to start from.
				if (prevTime == 0) {
					prevTime = 0.00001f;
				}
				if (sampleTime == 0) {
					sampleTime = prevTime;
				}
				// The weight follows a raised cosine over the surface: 0 at j = 2, 1 at j = 42 and
				// 0 at j = 82. So segment ends and the bottom corner 82 never move. The time
				// factor sin(t·2π / wavePeriod) repeats every wavePeriod seconds.
				for (int i = 2; i < 83; i++) {
					prevWave[i] = ((1 - Math.cos((i - 2.0) / 80.0 * 2 * Math.PI)) / 2 *
							Math.sin(prevTime * waveFrequency));
					curWave[i] = ((1 - Math.cos((i - 2.0) / 80.0 * 2 * Math.PI)) / 2 *
							Math.sin(sampleTime * waveFrequency));
				}
				// Replace the previous wave offset with the current one
				for (int i = 0; i < segmentCount; i++) {
					// Vertices 0 and 1 are bottom corners, so the wave starts at vertex 2. Each
					// segment scales the shared wave shape by its own weight.
					for (int j = 2; j < 83; j++) {
						segmentPoints[i][j].vertical -= terrainWeights[i] * prevWave[j];
						segmentPoints[i][j].vertical += terrainWeights[i] * curWave[j];
					}
				}
				// update vertices buffer (to move hills)
				for (int i = 0; i < segmentCount; i++) {
					for (int j = 0; j < 83; j++) {
						updatedVerts[(i * 2 * 83) + (j * 2)] = segmentPoints[i][j].horizontal;
						updatedVerts[(i * 2 * 83) + (j * 2 + 1)] = segmentPoints[i][j].vertical;
						updatedUvs[(i * 2 * 83) + (j * 2)] = segmentUvs[i][j].horizontal;
						updatedUvs[(i * 2 * 83) + (j * 2 + 1)] = segmentUvs[i][j].vertical;
					}
				}
				// New buffers are made every frame because the VBOs hold the unmoved terrain. The
				// draw below reads these as client arrays in world 5.
				trackVerts = toFloatBuffer(updatedVerts);
				trackUvs = toFloatBuffer(updatedUvs);
				// The wave just applied becomes the one to subtract next frame.
				prevTime = sampleTime;
			}
		}
		// Identity matrices make the coordinates below plain clip space, so screenQuad fills the
		// screen.
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, backgroundUvs);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, screenQuad);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		// Once the race is finished and not yet marked over, the result screen is requested on the
		// UI thread.
		if (finished && !game.raceOver) {
			game.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Frames drawn before the UI thread runs this post it again: the result is shown once.
					if (!game.raceOver) {
						game.showRaceResult();
					}
				}
			});
		}
		// Everything from here on is drawn with x scaled by aspectRatio.
		GLES11.glScalef(aspectRatio, 1, 1);
		cameraY = findCameraY(terrainXs, terrainYs, zoom) - eyeOffset;
		// Above a height of 1 over cameraY the view zooms out. At height h = 1 the formula gives
		// 0.625 + 0.375 = 1, meeting the unzoomed case. At h = 2 it gives 1.25 + 0.375 ×
		// e^(−1/0.6) ≈ 1.32.
		if ((mainPenguin.position.vertical - cameraY) > 1) {
			zoom = (float) ((-cameraY + mainPenguin.position.vertical) / (1 + .6f) +
					.375 * Math.exp(-(-cameraY + mainPenguin.position.vertical - 1) / 2 / .3f));
			GLES11.glScalef(1 / zoom, 1 / zoom, 1);
			// In both branches cameraY lands on the bottom edge of the screen, y = -1.
			GLES11.glTranslatef(-(zoom - 1), -(zoom + cameraY), 0);
		} else {
			zoom = 1;
			GLES11.glTranslatef(0, -cameraY - 1, 0);
		}
		// The scroll applies only to the terrain and pickups. The penguins are drawn after the
		// pop, at fixed screen x.
		GLES11.glPushMatrix();
		// The magic penguin's camera trails its x through smoothX. Every other penguin is scrolled
		// so its x maps to -1.
		if (magicPenguin) {
			smoothX = (1 - lerpFactor) * smoothX + lerpFactor * mainPenguin.position.horizontal;
			GLES11.glTranslatef(-smoothX - 1, 0, 0);
		} else {
			GLES11.glTranslatef(-mainPenguin.position.horizontal - 1, 0, 0);
		}
		// World 5 draws from the per-frame client buffers; the other worlds draw from the static
		// VBOs set up in createBuffers.
		if (game.world == 5) { // Hawaii
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, trackVerts);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, trackUvs);
		} else {
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexVbo.get(0));
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, 0);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texVbo.get(0));
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 0);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		}
		// The solid layer is drawn first in the world's colour, untextured in effect since the
		// colour tints the atlas.
		if (tinted) {
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);    // draw solid bottom layer
			switch (game.world) {
				case 1:
					GLES11.glColor4f(0, 0.223f, 0.518f, 1);
					break;
				case 2:
					GLES11.glColor4f(0.565f, 0.38f, 0.0f, 1);
					break;
				case 3:
					GLES11.glColor4f(0.047f, 0.259f, 0.0f, 1);
					break;
				case 4:
					GLES11.glColor4f(0, 0, 0, 1);
					break;
				case 5:
					GLES11.glColor4f(0, 0.274f, 0.542f, 1);
					break;
				default:
					break;
			}
			if (useElements) {
				GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexVbo.get(0));
				GLES11.glDrawElements(GLES11.GL_TRIANGLES, indexCount, GLES11.GL_UNSIGNED_SHORT, 0);
				GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else {
				for (int i = 0; i < segmentCount; i++) {
					GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, i * 83, 83);
				}
			}
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
			GLES11.glColor4f(1, 1, 1, 1);
			// The textured copy is drawn 0.02 lower, so a band of the solid colour shows along the
			// top of the surface.
			GLES11.glPushMatrix();
			GLES11.glTranslatef(0, -0.02f, 0);
		}
		if (useElements) {
			GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, indexVbo.get(0));
			GLES11.glDrawElements(GLES11.GL_TRIANGLES, indexCount, GLES11.GL_UNSIGNED_SHORT, 0);
			GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
		} else {
			for (int i = 0; i < segmentCount; i++) {  // draw surface
				GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, i * 83, 83);
			}
		}
		if (tinted) {
			GLES11.glPopMatrix();
		}
		// Collected pickups stay in the list but their quads were moved to (-1, -1).
		for (int i = 0; i < checkpointCount && i < checkpointBufs.length; i++) {
			if (checkpointBufs[i] == null) {
				break;
			}
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, bgUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, checkpointBufs[i]);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
		GLES11.glPopMatrix();
		// Outside a live race the penguins are shown flipped, which also gives them the bobbing
		// offset below.
		if (!raceActive) {
			mainPenguin.flipped = true;
			if (opponentPenguin != null) {
				opponentPenguin.flipped = true;
			}
		}
		// The watched replay is drawn at the followed penguin's place, tinted translucent green.
		if (ghost != null && game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			GLES11.glPushMatrix();
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[1]);
			animateGhost();
			if (game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
				GLES11.glTranslatef(-1f, mainPenguin.position.vertical, 0);
			} else {
				GLES11.glTranslatef(-1 + (ghostPenguin.position.horizontal - mainPenguin.position.horizontal),
						ghostPenguin.position.vertical, 0);
			}
			// A flipped penguin bobs by 0.03 × sin(x·π / 0.06), one full bob every 0.12 units of
			// x. Otherwise it is tilted to its angle.
			if (!finished) {
				if (ghostPenguin.flipped) {
					GLES11.glTranslatef(0,
							(float) (0.03f * Math.sin(ghostPenguin.position.horizontal * 3.141592 / 0.06f)), 0);
				} else {
					GLES11.glRotatef(ghostPenguin.getAngle(), 0, 0, 1);
				}
			}
			GLES11.glColor4f(0.05f, 0.5f, 0.05f, 0.35f);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, ghostUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, ghostVerts);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
			GLES11.glColor4f(1, 1, 1, 1);
			GLES11.glPopMatrix();
		}
		// The opponent is drawn at its x offset from the main penguin, tinted translucent red.
		if (game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_AGAINST ||
				game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			GLES11.glPushMatrix();
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[2]);
			animateOpponent();
			GLES11.glTranslatef(
					-1 + (opponentPenguin.position.horizontal - mainPenguin.position.horizontal),
					opponentPenguin.position.vertical, 0);
			if (!finished) {
				if (opponentPenguin.flipped) {
					GLES11.glTranslatef(0,
							(float) (0.03f * Math.sin(opponentPenguin.position.horizontal * 3.141592 / .06f)), 0);
				} else {
					GLES11.glRotatef(opponentPenguin.getAngle(), 0, 0, 1);
				}
			}
			GLES11.glColor4f(0.5f, 0.05f, 0.05f, 0.35f);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, opponentUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, opponentVerts);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
			GLES11.glColor4f(1, 1, 1, 1);
			GLES11.glPopMatrix();
		}
		GLES11.glPushMatrix();
		if (game.multiPlayerState != Jogo.MultiPlayerState.WATCHING) {
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[1]);
			animatePlayer();
			// The magic penguin's sprite is offset by its lead over smoothX, so it moves on screen
			// while the camera catches up.
			if (magicPenguin) {
				GLES11.glTranslatef(-1 + mainPenguin.position.horizontal - smoothX,
						mainPenguin.position.vertical, 0);
			} else {
				GLES11.glTranslatef(-1, mainPenguin.position.vertical,
						0);
			}
			if (!finished) {
				if (mainPenguin.flipped) {
					GLES11.glTranslatef(0,
							(float) (0.03f * Math.sin(mainPenguin.position.horizontal * 3.141592 / .06f)), 0);
				} else {
					GLES11.glRotatef(mainPenguin.getAngle(), 0, 0, 1);
				}
			}
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, playerUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, playerVerts);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
		// The ring clouds are still drawn inside the player's matrix, so they centre on the
		// player's sprite. Their size shrinks as their ring grows.
		for (int i = 0; i < cloudsPerRing * plumCount && i < cloudCount; i++) {
			dustAngle = 6.28318f * i / cloudsPerRing;   // distribute 50 cloud buffers evenly around the circle
			dustRadius = (cloudRadiusMax -
					6 * plumOffsets[i / cloudsPerRing]) > 0 ? cloudRadiusMax - 6 * plumOffsets[i / cloudsPerRing] : 0;
			updateQuad(dustBufs[i], animUv6,
					new Vector2((float) (plumOffsets[i / cloudsPerRing] * Math.sin(dustAngle)),
							(float) (plumOffsets[i / cloudsPerRing] * Math.cos(dustAngle))), dustRadius);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, animBuf6);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, dustBufs[i]);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
		GLES11.glPopMatrix();
		// Plume quad sizes cycle by (i × 2) % 3: i = 0, 1, 2 give 4, 6, 5. The cloud frame cycles
		// through i % 5.
		for (int i = 0; i < bgPerRow * (bgActive > 10
				? 10
				: bgActive); i++) {
			updateQuad(bgBufs[i], animUvs(i % 5), bgPositions[i], bgScale + i * 2 % 3);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, animBuffer(i % 5));
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, bgBufs[i]);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
		// Multiplayer marks
		if (game.multiPlayerState == Jogo.MultiPlayerState.PLAYING_AGAINST ||
				game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			// The opponent's HUD marker uses the same 0.1 to 0.9 mapping as the player's marker.
			updateQuad(opponentMarker, markerUvPts, new Vector2(
							(0.1f + opponentPenguin.position.horizontal / terrainXs[segmentCount * 2 - 2] * 0.79999995f) /
									aspectRatio,
							-.9f), 1);
			// HUD elements are drawn in screen space with only the aspect scale applied.
			GLES11.glLoadIdentity();
			GLES11.glScalef(aspectRatio, 1, 1);
			GLES11.glColor4f(.5f, .05f, .05f, .35f);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, opponentMarkerUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, opponentMarker);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
			GLES11.glColor4f(1, 1, 1, 1);
		}
		GLES11.glLoadIdentity();
		GLES11.glScalef(aspectRatio, 1, 1);
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, finishMarkerUvs);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, finishMarker);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		// The time bar is hidden only for a kids penguin in single player, which has no time
		// limit.
		if (!kidsPenguin ||
				game.gameType == Jogo.GameType.MULTI_PLAYER) {
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, progressBarUvs);
			GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, progressBar);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		}
		// When watching, the player marker takes the replay's green tint.
		if (game.gameType == Jogo.GameType.MULTI_PLAYER &&
				game.multiPlayerState == Jogo.MultiPlayerState.WATCHING) {
			GLES11.glColor4f(.05f, .5f, .05f, .35f);
		}
		GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, playerMarkerUvs);
		GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, playerMarker);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
		GLES11.glColor4f(1, 1, 1, 1);
	}

	/**
	 * Adds 3 to horizontal speed. It is called for a magic penguin on a fast, low end-point
	 * crossing.
	 */
	private void boostPenguin() {
		mainPenguin.velocity.horizontal += +3;
	}

	private void respawnPenguin() {
		// Put the penguin back on the higher end point of the current segment
		int prevIndex = 2 * (findIndex(terrainXs, mainPenguin.position.horizontal, 0, segmentCount * 2) / 2);
		// The code compares the middle point with the end point and uses the higher one, 0.12
		// above the ground.
		if (terrainYs[prevIndex + 1] < terrainYs[prevIndex + 2]) {
			mainPenguin.position = new Vector2(terrainXs[prevIndex + 2], terrainYs[prevIndex + 2] + 0.12f);
		} else {
			mainPenguin.position = new Vector2(terrainXs[prevIndex + 1], terrainYs[prevIndex + 1] + 0.12f);
		}
		// The respawn also starts a cloud ring, restarts the plume timer and plays the plume
		// sound.
		mainPenguin.velocity = new Vector2(resetSpeed, 0);
		plumCount++;
		plumOffsets[(plumCount - 1) % plumOffsets.length] = 0;
		lastPlumTime = System.currentTimeMillis();
		soundManager.playPlumSound();
	}

	/**
	 * Check if collides with checkpoint point.
	 * If so, removes it.
	 */
	public boolean hitsCheckpoint(Vector2 pos) {
		int ptIdx = 0;
		// The search gives the pickup just ahead of the penguin. For pickups at x {2, 5, 9} and a
		// penguin at 4.8 it returns bracket 0, so pickup 1 at x 5 is checked, 0.2 away.
		if (pos.horizontal > checkpoints[0].horizontal) {
			ptIdx = findIndex(checkpoints, pos.horizontal, 0, checkpointCount - 1) + 1;
		}
		if (ptIdx < checkpointCount && Vector2.length(Vector2.sum(pos, Vector2.scaled(checkpoints[ptIdx],
				-1f))) < 0.3f) {
			// Moving the pickup to x -1 stops the distance check from matching it again.
			checkpoints[ptIdx].horizontal = -1;
			updateQuad(checkpointBufs[ptIdx], bgSpriteUv, new Vector2(-1, -1), 1);
			return true;
		}
		return false;
	}

	/** Closes a texture's resource stream once its bitmap is decoded. */
	private static void closeStream(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the penguin texture depending on penguin type
	 */
	void loadPenguinTexture(Penguin.PenguinType type) {
		InputStream penguinLoader;
		switch (type) {
			case KIDS:
				resetSpeed = 1f;
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_kids);
				break;
			case SUPER:
				resetSpeed = 2f;
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_super);
				break;
			case GIRL:
				resetSpeed = 1f;
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_girl);
				break;
			case MAGIC:
				resetSpeed = 2f;
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_magic);
				break;
			case SOLDIER:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_soldier);
				break;
			case NINJA:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_ninja);
				break;
			case ELVIS:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_elvis);
				break;
			case ZOMBIE:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_zombie);
				break;
			case PUNK:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_punk);
				break;
			case VIKING:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_viking);
				break;
			case FIREFIGHTER:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_fire);
				break;
			case BEAR:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_bear);
				break;
			case SPACE:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_space);
				break;
			case REGULAR:
			default:
				penguinLoader =
						context.getResources().openRawResource(R.drawable.texture_regular);
				resetSpeed = 1f;
				break;
		}
		// ownShapes must match the uploaded texture, because the constructor builds the player's
		// pose buffers from it.
		ownShapes = PenguinShapes.forType(type);
		Bitmap bmp = BitmapFactory.decodeStream(penguinLoader);
		closeStream(penguinLoader);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[1]);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
				GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		bmp.recycle();
	}

	/**
	 * Loads the penguin texture depending on penguin type (multiplayer).
	 * With ghost set it goes into the player's slot, else into the opponent's.
	 */
	void loadPenguinTexture(Penguin.PenguinType type, boolean ghost) {
		InputStream penguinLoader;
		switch (type) {
			case KIDS:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_kids);
				break;
			case SUPER:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_super);
				break;
			case GIRL:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_girl);
				break;
			case MAGIC:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_magic);
				break;
			case SOLDIER:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_soldier);
				break;
			case NINJA:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_ninja);
				break;
			case ELVIS:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_elvis);
				break;
			case ZOMBIE:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_zombie);
				break;
			case PUNK:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_punk);
				break;
			case VIKING:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_viking);
				break;
			case FIREFIGHTER:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_fire);
				break;
			case BEAR:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_bear);
				break;
			case SPACE:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_space);
				break;
			case REGULAR:
			default:
				penguinLoader = context.getResources().openRawResource(R.drawable.texture_regular);
				break;
		}
		// This overload leaves resetSpeed alone and only chooses the shapes and the texture slot.
		if (ghost) {
			ownShapes = PenguinShapes.forType(type);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[1]);
		} else {
			opponentShapes = PenguinShapes.forType(type);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[2]);
		}
		Bitmap bmp = BitmapFactory.decodeStream(penguinLoader);
		closeStream(penguinLoader);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
				GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		bmp.recycle();
	}

	/**
	 * Maps index 0 to 4 onto cloud frames 6, 5, 3, 1, 2; any other index gives frame 4. animUvs
	 * uses the same mapping, so the quad shape and its texture coordinates come from the same
	 * frame.
	 */
	FloatBuffer animBuffer(int idx) {
		return idx == 0 ? animBuf6
				: idx == 1 ? animBuf5
				: idx == 2 ? animBuf3 : idx == 3 ? animBuf1 : idx == 4 ? animBuf2 : animBuf4;
	}

	Vector2[] animUvs(int idx) {
		return idx == 0 ? animUv6
				: idx == 1 ? animUv5
				: idx == 2 ? animUv3 : idx == 3 ? animUv1 : idx == 4 ? animUv2 : animUv4;
	}

	/**
	 * Only the main penguin is tested, and past the last end point it is never treated as on the
	 * ground.
	 */
	static boolean snapToTerrain() {
		boolean wasOnGround = false;
		if (mainPenguin.position.horizontal >= terrainXs[segmentCount * 2]) {
			return wasOnGround;
		}
		int idx = 0;
		// The control-point bracket gives the segment as idx / 2.
		idx = findIndex(terrainXs, mainPenguin.position.horizontal, 0, segmentCount * 2);
		Vector2[] thisCurve = segmentPoints[idx / 2];
		// The surface points run from the end point back toward the start, so x falls with the
		// index and findIndex searches them as a descending range.
		int sidx = findIndex(thisCurve, mainPenguin.position.horizontal, 2, 79);
		// Point sidx minus point sidx + 1 points toward +x along the surface. Rotating it a
		// quarter turn gives the normal used to push the penguin out of the ground.
		slopeDir.horizontal = (thisCurve[sidx].horizontal - thisCurve[sidx + 1].horizontal);
		slopeDir.vertical = (thisCurve[sidx].vertical - thisCurve[sidx + 1].vertical);
		Vector2.normalize(slopeDir);
		slopeNormal.horizontal = slopeDir.horizontal;
		slopeNormal.vertical = slopeDir.vertical;
		Vector2.rotate(slopeNormal, 1.570796f);
		// Distance above the surface along the normal, measured from the bracketing surface point.
		groundDistance = Vector2.dot(slopeNormal,
				Vector2.sum(mainPenguin.position, Vector2.scaled(thisCurve[sidx], -1)));
		if (groundDistance < 0.06f) {
			wasOnGround = true;
		}
		if (wasOnGround) {
			// The penguin is pushed out to exactly 0.06 above the surface, e.g. a distance of 0.01
			// moves it 0.05 along the normal.
			Vector2.add(mainPenguin.position, Vector2.scaled(slopeNormal, (0.06f - groundDistance)));
		}
		return wasOnGround;
	}

	/**
	 * Binary search for the bracket that holds val. It works on ascending arrays (where ascending
	 * is true) and on descending ones. It returns left with val between xs[left] and xs[left + 1].
	 * For example, {0, 2, 4, 6} with val 3, start 0 and end 3 gives 1. A val below the range
	 * returns start, and one above it returns end - 1. Both forms of pos are the floor of the
	 * midpoint.
	 */
	static int findIndex(float xs[], float val, int start, int end) {
		int left = start;
		int right = end;
		boolean ascending = xs[left] < xs[right];
		while ((right - left) > 1) {
			int pos = ((right - left) % 2) == 0 ? (right + left) / 2 : (right + left - 1) / 2;
			boolean below = val < xs[pos];
			if (below == ascending) {
				// Search bottom half.
				right = pos;
			} else {
				// Search top half.
				left = pos;
			}
		}
		return left;
	}

	/**
	 * Same bracket search as the float version, comparing the horizontal field of each point.
	 */
	static int findIndex(Vector2[] xs, float val, int start, int end) {
		int left = start;
		int right = end;
		boolean ascending = xs[left].horizontal < xs[right].horizontal;
		while ((right - left) > 1) {
			int pos = ((right - left) % 2) == 0 ? (right + left) / 2 : (right + left - 1) / 2;
			boolean below = val < xs[pos].horizontal;
			if (below == ascending) {
				// Search bottom half.
				right = pos;
			} else {
				// Search top half.
				left = pos;
			}
		}
		return left;
	}

	/**
	 * Fills out with the 83-vertex fan described at segmentPoints and uvs with matching texture
	 * coordinates. segmentSize is the number of surface vertices, which buildSegments sets to 80.
	 */
	void buildSegment(Vector2[] out, Vector2[] uvs, int segmentSize, TrackSegment segment) {
		Vector2 p0 = segment.start;
		Vector2 p1 = segment.middle;
		Vector2 p2 = segment.end;
		out[0] = new Vector2(p1.horizontal, -1);
		out[1] = new Vector2(p2.horizontal, -1);
		out[2 + segmentSize] = new Vector2(p0.horizontal, -1);
		uvs[0] = new Vector2(terrainUvs[4 * 2], terrainUvs[4 * 2 + 1]);
		uvs[1] = new Vector2(terrainUvs[3 * 2], terrainUvs[3 * 2 + 1]);
		uvs[2 + segmentSize] = new Vector2(terrainUvs[2 * 2], terrainUvs[2 * 2 + 1]);
		// The share of the span taken by the stretch from the middle point to the end point. For
		// p0 at 0, p1 at 6 and p2 at 10 it is 0.4, so the first loop runs while i < 33.2, and at i
		// = 33 the x of 6.08 is still past the middle point.
		float segmentProgress = (p2.horizontal - p1.horizontal) / (p2.horizontal - p0.horizontal);
		int i;
		// From the end point back to the middle point
		for (i = 2; i < (segmentSize + 3) * segmentProgress; i++) {
			// x steps evenly from the end point (i = 2) to the start point (i = 81). The warp
			// leaves x unchanged at the end and middle points.
			float x = p2.horizontal + (p0.horizontal - p2.horizontal) * (i - 2) / (segmentSize - 1);
			float x_new = (float) (x - (x - p1.horizontal) * curvature * Math.pow(p2.horizontal - x, 2.0)
					/ ((x - p1.horizontal) * curvature + Math.pow(p2.horizontal - x, 2.0)));
			// y eases along half a cosine from the middle point's height to the end point's
			// height.
			double y_new = p1.vertical +
					(p2.vertical - p1.vertical) / 2 * (1 - Math.cos((x - p1.horizontal) * 3.141592 /
							(p2.horizontal - p1.horizontal)));
			out[i] = new Vector2(x_new, (float) y_new);
			float u =
					terrainUvs[2] + (terrainUvs[0] - terrainUvs[2]) * (i - 2) / (segmentSize - 1);
			uvs[i] = new Vector2(u, terrainUvs[3]);
		}
		// From the middle point to the start point
		for (; i < segmentSize + 2; i++) {
			// The second half eases y from the start point's height to the middle point's height
			// the same way.
			float x = p2.horizontal + (p0.horizontal - p2.horizontal) * (i - 2) / (segmentSize - 1);
			float x_new = (float) (x - (x - p1.horizontal) * curvature * -Math.pow(p0.horizontal - x, 2.0)
					/ ((x - p1.horizontal) * curvature - Math.pow(p0.horizontal - x, 2.0)));
			double y_new = p0.vertical +
					(p1.vertical - p0.vertical) / 2 * (1 - Math.cos((x - p0.horizontal) * 3.141592 /
							(p1.horizontal - p0.horizontal)));
			out[i] = new Vector2(x_new, (float) y_new);
			float u =
					terrainUvs[2] + (terrainUvs[0] - terrainUvs[2]) * (i - 2) / (segmentSize - 1);
			uvs[i] = new Vector2(u, terrainUvs[3]);
		}
	}

	/**
	 * Segment i uses control points 2i, 2i + 1 and 2i + 2, so neighbouring segments share their
	 * end points.
	 */
	void buildSegments(Vector2[][] out, Vector2[][] uvs, float[] xs, float[] ys) {
		for (int i = 0; i < segmentCount; i++) {
			Vector2 p0 = new Vector2(xs[i * 2], ys[i * 2]);
			Vector2 p1 = new Vector2(xs[i * 2 + 1], ys[i * 2 + 1]);
			Vector2 p2 = new Vector2(xs[i * 2 + 2], ys[i * 2 + 2]);
			TrackSegment segment = new TrackSegment(p0, p1, p2);
			buildSegment(out[i], uvs[i], 80, segment);
		}
	}

	/**
	 * Builds a quad centred on the sprite's anchor (point 4), with each edge 2 × size times its
	 * texture distance from the anchor. With bgSpriteUv and size 4 the left edge lies at (0.5791 −
	 * 0.6436) × 8 ≈ -0.516. The v differences are negated because texture v runs downward.
	 */
	void buildSprite(Vector2[] out, Vector2[] uvs, float posX, float posY, float size) {
		float left = (uvs[0].horizontal - uvs[4].horizontal) * 2.0f * size;
		float right = (uvs[2].horizontal - uvs[4].horizontal) * 2.0f * size;
		float top = -(uvs[0].vertical - uvs[4].vertical) * 2.0f * size;
		float bottom = -(uvs[1].vertical - uvs[4].vertical) * 2.0f * size;
		out[0] = new Vector2(left + posX, top + posY);
		out[1] = new Vector2(left + posX, bottom + posY);
		out[2] = new Vector2(right + posX, top + posY);
		out[3] = new Vector2(right + posX, bottom + posY);
	}

	/**
	 * Here point 4 is an offset from corner 0 rather than a position. The quad spans from -u4 to
	 * u2 − u4 − u0, so its width is (u2 − u0) × 2 × size × adjX, e.g. 0.875 × (u2 − u0) for size
	 * 1.75 and adjX 0.25.
	 */
	void buildSpriteAt(Vector2[] out, Vector2[] uvs, float posX, float posY, float size,
					   float adjX, float adjY) {
		float left = -uvs[4].horizontal * 2.0f * size * adjX;
		float right = (uvs[2].horizontal - (uvs[4].horizontal + uvs[0].horizontal)) * 2.0f * size *
				adjX;
		float top =
				-(-uvs[4].vertical) * 2.0f * size * adjY;
		float bottom = -(uvs[1].vertical - (uvs[4].vertical + uvs[0].vertical)) * 2.0f * size * adjY;
		out[0] = new Vector2(left + posX, top + posY);
		out[1] = new Vector2(left + posX, bottom + posY);
		out[2] = new Vector2(right + posX, top + posY);
		out[3] = new Vector2(right + posX, bottom + posY);
	}

	/**
	 * Cycles playerFrame through 1..8. Upright and not held, frames 1..4 use the air-first buffers
	 * and 5..8 the air-second ones.
	 */
	void animatePlayer() {
		playerFrame++;
		if (playerFrame > 8) {
			playerFrame = 1;
		}
		// Choose frame based on flipped/accelerating/animation counter
		if (mainPenguin.flipped) {
			if (mainPenguin.accelerating) {
				playerUvs = ownFlippedGroundUvs;
				playerVerts = ownFlippedGroundVerts;
			} else {
				if (playerFrame <= 8) {
					playerUvs = ownFlippedAirUvs;
					playerVerts = ownFlippedAirVerts;
				} else {
					playerUvs = ownFlippedGroundUvs;
					playerVerts = ownFlippedGroundVerts;
				}
			}
		} else {
			if (mainPenguin.accelerating) {
				playerUvs = ownGroundUvs;
				playerVerts = ownGroundVerts;
			} else {
				if (playerFrame <= 4) {
					playerUvs = ownAirFirstUvs;
					playerVerts = ownAirFirstVerts;
				} else {
					playerUvs = ownAirSecondUvs;
					playerVerts = ownAirSecondVerts;
				}
			}
		}
	}

	/**
	 * Chooses the ghost's pose from the player's own buffers, using the same rules as
	 * animatePlayer with its own frame counter.
	 */
	void animateGhost() {
		ghostFrame++;
		if (ghostFrame > 8) {
			ghostFrame = 1;
		}
		if (ghostPenguin.flipped) {
			if (ghostPenguin.accelerating) {
				ghostUvs = ownFlippedGroundUvs;
				ghostVerts = ownFlippedGroundVerts;
			} else {
				if (ghostFrame <= 8) {
					ghostUvs = ownFlippedAirUvs;
					ghostVerts = ownFlippedAirVerts;
				} else {
					ghostUvs = ownFlippedGroundUvs;
					ghostVerts = ownFlippedGroundVerts;
				}
			}
		} else {
			if (ghostPenguin.accelerating) {
				ghostUvs = ownGroundUvs;
				ghostVerts = ownGroundVerts;
			} else {
				if (ghostFrame <= 4) {
					ghostUvs = ownAirFirstUvs;
					ghostVerts = ownAirFirstVerts;
				} else {
					ghostUvs = ownAirSecondUvs;
					ghostVerts = ownAirSecondVerts;
				}
			}
		}
	}

	/**
	 * Chooses the opponent's pose from the opponent buffers, using the same rules as animatePlayer
	 * with its own frame counter.
	 */
	void animateOpponent() {
		opponentFrame++;
		if (opponentFrame > 8) {
			opponentFrame = 1;
		}
		if (opponentPenguin.flipped) {
			if (opponentPenguin.accelerating) {
				opponentUvs = opponentFlippedGroundUvs;
				opponentVerts = opponentFlippedGroundVerts;
			} else {
				if (opponentFrame <= 8) {
					opponentUvs = opponentFlippedAirUvs;
					opponentVerts = opponentFlippedAirVerts;
				} else {
					opponentUvs = opponentFlippedGroundUvs;
					opponentVerts = opponentFlippedGroundVerts;
				}
			}
		} else {
			if (opponentPenguin.accelerating) {
				opponentUvs = opponentGroundUvs;
				opponentVerts = opponentGroundVerts;
			} else {
				if (opponentFrame <= 4) {
					opponentUvs = opponentAirFirstUvs;
					opponentVerts = opponentAirFirstVerts;
				} else {
					opponentUvs = opponentAirSecondUvs;
					opponentVerts = opponentAirSecondVerts;
				}
			}
		}
	}

	/**
	 * Allocates a new buffer; updateQuad later rewrites such buffers in place.
	 */
	FloatBuffer createQuadBuffer(Vector2[] uvs, Vector2 center, float size) {
		Vector2[] pts = new Vector2[4];
		buildSprite(pts, uvs, center.horizontal, center.vertical, size);
		return toFloatBuffer(pts);
	}

	FloatBuffer createSpriteBuffer(Vector2[] uvs, Vector2 center, float size, float adjX,
								   float adjY) {
		Vector2[] pts = new Vector2[4];
		buildSpriteAt(pts, uvs, center.horizontal, center.vertical, size, adjX, adjY);
		return toFloatBuffer(pts);
	}

	/**
	 * Uses the same corner math as buildSprite but writes into an existing buffer. It shares the
	 * left, right, top and bottom fields and quadScratch, and resets the position to 0 so GL reads
	 * from the start.
	 */
	FloatBuffer updateQuad(FloatBuffer updated, Vector2[] uvs, Vector2 pos, float size) {
		left = (uvs[0].horizontal - uvs[4].horizontal) * 2.0f * size;
		right = (uvs[2].horizontal - uvs[4].horizontal) * 2.0f * size;
		top = -(uvs[0].vertical - uvs[4].vertical) * 2.0f * size;
		bottom = -(uvs[1].vertical - uvs[4].vertical) * 2.0f * size;
		quadScratch[0] = left + pos.horizontal;
		quadScratch[1] = top + pos.vertical;
		quadScratch[2] = left + pos.horizontal;
		quadScratch[3] = bottom + pos.vertical;
		quadScratch[4] = right + pos.horizontal;
		quadScratch[5] = top + pos.vertical;
		quadScratch[6] = right + pos.horizontal;
		quadScratch[7] = bottom + pos.vertical;
		updated.position(0);
		updated.put(quadScratch);
		updated.position(0);
		return updated;
	}

	/**
	 * GL client arrays need direct buffers in native byte order: 8 bytes per point, two floats.
	 */
	static FloatBuffer toFloatBuffer(Vector2[] pts) {
		int count = pts.length;
		float[] tempArr = new float[count * 2];
		for (int i = 0; i < count; i++) {
			tempArr[i * 2] = pts[i].horizontal;
			tempArr[i * 2 + 1] = pts[i].vertical;
		}
		ByteBuffer dbb = ByteBuffer.allocateDirect(count * 8);
		dbb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = dbb.asFloatBuffer();
		fb.put(tempArr);
		fb.position(0);
		return fb;
	}

	/**
	 * Float.SIZE / 8 is 4 bytes per float.
	 */
	static FloatBuffer toFloatBuffer(float[] tempArr) {
		ByteBuffer dbb = ByteBuffer.allocateDirect(tempArr.length * Float.SIZE / 8);
		dbb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = dbb.asFloatBuffer();
		fb.put(tempArr);
		fb.position(0);
		return fb;
	}

	/**
	 * Lowest control-point height in [startIndex, endIndex), cut off before index 2 ×
	 * segmentCount. For heights {3, 1, 2} over indices 0 to 3 it gives 1.
	 */
	static float minTerrainY(int startIndex, int endIndex) {
		float minY = terrainYs[startIndex];
		for (int i = startIndex; i < endIndex; i++) {
			if (i >= segmentCount * 2) {
				break;
			}
			if (terrainYs[i] < minY) {
				minY = terrainYs[i];
			}
		}
		return minY;
	}

	/**
	 * Looks from the penguin's bracket to the bracket (speed × lookAhead + 1) × zoom ahead, plus
	 * two points. For example, speed 4, lookAhead 1.5 and zoom 1 look 7 units ahead, and the
	 * lowest height there is blended into smoothedHeight.
	 */
	static float findCameraY(float terrainXs[], float terrainYs[], float zoom) {
		int startIndex = findIndex(terrainXs, mainPenguin.position.horizontal, 0,
				segmentCount * 2);
		int endIndex =
				2 + findIndex(terrainXs, mainPenguin.position.horizontal +
						(mainPenguin.velocity.horizontal * lookAhead + 1) * zoom, 0, segmentCount * 2);
		smoothedHeight = (smoothFactor * minTerrainY(startIndex, endIndex) + (1 - smoothFactor) * smoothedHeight);
		return smoothedHeight;
	}

	/**
	 * Carries the camera height from one frame to the next. Only findCameraY updates it.
	 */
	static float smoothedHeight;

	/**
	 * Each call passes at most one end point: the index moves on whether or not the crossing
	 * counts. A crossing counts only within 0.09 of the ground at a horizontal speed above 5.
	 */
	static Boolean checkCheckpoint(float groundDist) {
		if (checkpointIndex < terrainXs.length && mainPenguin.position.horizontal > terrainXs[checkpointIndex]) {
			checkpointIndex += 2;
			if (groundDist < 0.089999996f && mainPenguin.velocity.horizontal > 5) {
				return true;
			}
		}
		return false;
	}
}
