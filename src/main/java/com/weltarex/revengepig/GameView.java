/*
 * Draws and drives every screen of the game on a SurfaceView: the UI thread only turns touches and
 * flings into field changes, while a loop thread started from surfaceCreated updates and redraws
 * the current screen about 20 times a second. The int field state picks the screen in both places:
 * 16 fades in the splash, 17 loads resources in timed steps and later picks the play background,
 * 18 is the main menu with its About, exit, alarm and settings overlays, 19 is level select, 20 is
 * play and 13 is the scrolling instructions page. The board, the HUD, the music player and most
 * bitmaps are created only during the loading steps, so every later screen depends on state 17
 * having run. The two volume fields are both the knobs' on-screen x positions and the source of
 * the gains set on the music player and the system stream.
 */
package com.weltarex.revengepig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The gesture listener is used only for flings on the instructions page, the surface callback
 * starts the drawing thread, and Runnable supplies that thread's body, the loop in run().
 */
public final class GameView extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback,
        Runnable {
    /**
     * Checked at the top of every frame in run(): once it is false the loop calls MID.exitGame()
     * and stops. Nothing in this class sets it to false.
     */
    private boolean animating = true;
    /**
     * Filled by the constructor with a cast of the passed Context, so constructing this view with
     * a Context that is not a MID throws ClassCastException.
     */
    static MID context;
    private SurfaceHolder holder;
    /**
     * Created and started in surfaceCreated; a new thread is made each time the surface is
     * created.
     */
    private Thread thread = null;
    /**
     * All of these stay null until the loading screen reaches the step that loads them (20, 30, 60
     * or 101), so drawing code that uses them must not run before state 17 has finished.
     */
    private Bitmap menuButton, aboutImage, scrollBar, scrollTrack, arrowIcon, dialogBg, characterIcon, levelImage,
            bombEffect, ninjaBird, ninjaBirdFly, magicBird, magicBirdSide;
    /**
     * Loaded at loading steps 80 and 100 and left package-visible, unlike the bitmaps above.
     */
    Bitmap settingsBg, button1, button2, cancelButton, levelNumberImage, scoreNumberImage;
    /**
     * Eight level number images filled at loading step 60 and indexed by LevelScreen.stage - 1
     * when the play screen draws, so the stage must lie in 1..8.
     */
    private Bitmap[] levelNumbers;
    /**
     * Created at loading step 30; touch, update and draw calls in state 20 use it without a null
     * check.
     */
    public GameBoard board;
    /**
     * Created at loading step 60; the level select start button reads its score counter.
     */
    public HudView stats;
    private MountainSprite splash;
    private MenuScreen menuScreen;

    /**
     * touchX and touchY hold the coordinates of the most recent touch event and are reused by
     * every hit test in onTouchEvent.
     */
    private float dragOffset = 0, touchX, touchY;
    /**
     * Scroll state of the instructions page: the text top moves between 70 and -750 in 12 px
     * steps, the scroll bar between 25 and 420 in 8 px steps, and each text line sits lineSpacing
     * (25 px) below the previous.
     */
    private int scrollBarY = 38, textY = 70, textX = 15, lineSpacing = 25;
    /**
     * Filled by onFling and consumed by run(): a scroll stops once dragDistance, grown by 12 each
     * frame, passes the vertical length of the fling.
     */
    private float dragStartY = 0, dragEndY = 0, dragDistance = 0;
    /**
     * Scroll direction requests set by onFling and cleared by run() when the scroll ends or hits a
     * limit.
     */
    private boolean flingUp = false, flingDown = false;
    /**
     * The level label slides between menuOffsetX -55 (hidden) and 0 (shown) in 5 px steps;
     * menuState is 0 when idle, 1 while sliding in and 2 while sliding out.
     */
    private int menuOffsetX = -55, menuOffsetY = 60, menuState = 0;
    /**
     * Set after the label has been fully shown and idle for 61 frames; run() then slides it back
     * to -55 and clears the flag.
     */
    private boolean autoHide = false;
    private GestureDetector gestureDetector;
    public GameState loadingScreen;
    private Background backgroundScreen;
    private LevelScreen levelScreen;
    private int autoHideCounter = 0;
    /**
     * Current screen code read by onTouchEvent and by both switches in run(); see the values
     * handled there (13, 16, 17, 18, 19, 20).
     */
    int state;
    /**
     * Set true by surfaceCreated; run() loops only while it stays true.
     */
    boolean running;
    private MID gameActivity;
    MediaPlayer music;
    LevelStore levelStore;
    /**
     * showBird, random, randomValue and randomCounter drive the idle bird animation on stages 1 to
     * 4: every 201 frames a new value 0..99 is drawn, and a value under 40 plays one pass of the
     * animation.
     */
    private boolean showBird;
    private Random random;
    private int randomValue;
    private int randomCounter;
    /**
     * Used both to set the system stream level from the sound knob and to mute the music stream in
     * silent ringer mode.
     */
    private AudioManager audioManager;

    boolean musicOn, soundOn, vibrationOn; // 音乐、音效、振动开关
    /**
     * Stored as the knob's x pixel, kept in 80..230 by the drag code; the gain level is
     * (musicVolume - 80) / 10 with integer division, so 0..15.
     */
    int musicVolume; // 音乐音量
    /**
     * Also an x pixel, kept in 80..240; the system stream level is (soundVolume - 80) / 20, so
     * 0..8.
     */
    int soundVolume; // 音效音量
    private boolean settingsOpen; // 设置弹窗
    boolean exitDialogOpen; // 退出弹窗
    private boolean aboutOpen;
    Vibrator vibrator;
    long vibratePattern[]; // 震动反馈模式
    private boolean soundEnabled;
    /**
     * Loaded once in the constructor, not during the loading steps.
     */
    protected Bitmap pauseScreen;

    /**
     * Sets up the surface callback and gesture detector, the audio and vibration services and
     * default settings, and starts at state 16 so the first frames of run() show the splash fade.
     */
    public GameView(Context context2, MID midlet) {
        super(context2);
        context = (MID) context2;
        holder = getHolder();
        holder.addCallback(this);
        setEnabled(true);
        setFocusable(true);
        gestureDetector = new GestureDetector(this);
        gameActivity = midlet;
        state = 16;
        // LevelStore gets the activity passed in, not the Context that was cast for the static
        // field.
        levelStore = new LevelStore(midlet);
        soundEnabled = false;
        splash = new MountainSprite();
        loadingScreen = new GameState(context2);
        Sounds.touchPressSound.play();

        // 暂停画面
        pauseScreen = BitmapUtil.loadBitmap(R.drawable.pause);
        // 音频系统服务
        audioManager = (AudioManager) midlet.getSystemService(Context.AUDIO_SERVICE);
        // 振动系统服务
        vibrator = (Vibrator) midlet.getSystemService(Context.VIBRATOR_SERVICE);
        vibratePattern = new long[] { 350, 200, 150, 100 };

        showBird = false;
        random = new Random();
        // nextInt() % 100 lies in -99..99, and Math.abs folds it to 0..99, so about 40% of draws
        // start the bird animation (values below 40).
        randomValue = Math.abs(random.nextInt() % 100);
        randomCounter = 0;

        musicOn = true;
        soundOn = true;
        vibrationOn = true;
        // A knob at 160 gives music level (160 - 80) / 10 = 8, gain 8 / 15 ≈ 0.53, and sound level
        // (160 - 80) / 20 = 4.
        musicVolume = 160; // 初始为中间位置
        soundVolume = 160;

        settingsOpen = false;
        exitDialogOpen = false;
        aboutOpen = false;
        // Stays false until surfaceCreated, so no frame runs before the surface exists.
        running = false;
    }

    /**
     * 应用音乐和音效音量
     */
    private void applyVolume() {
        // 仅在棋盘状态为6或处于主菜单时应用音量设置
        if (GameBoard.state == 6 || state == 18) {
            // The on and off cases are two separate ifs on the same flag, so exactly one of them
            // runs.
            if (musicOn) {
                // The knob gives a level from 0 to 15, one each 10 px (0 for 80 to 89); the gain
                // is that level over 15, from 0.0 to 1.0.
                music.setVolume((musicVolume - 80) / 10 / 15f, (musicVolume - 80) / 10 / 15f);
            }
            if (!musicOn) {
                music.setVolume(0, 0);
            }
            // Integer division maps the knob to stream level 0..8: a knob at 200 gives (200 - 80)
            // / 20 = 6, and one at 95 gives 0. The last argument 0 asks for no volume UI or sound.
            if (soundOn) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (soundVolume - 80) / 20, 0);
            }
            if (!soundOn) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
            }
        }
    }

    /**
     * 暂停背景音乐
     */
    public final void pauseMusic() {
        // The null check covers calls made before loading has created the player.
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 处理游戏说明界面的滑动
        if (state == 13) {
            // 记录起始位置
            if (e1.getAction() == MotionEvent.ACTION_DOWN) {
                dragStartY = e1.getY();
            }

            // 记录结束位置
            if (e2.getAction() == MotionEvent.ACTION_UP) {
                dragEndY = e2.getY();
            }

            // 判断滑动方向
            if (dragEndY > dragStartY) {
                flingDown = true;
            }
            if (dragEndY < dragStartY) {
                flingUp = true;
            }
        }
        // Returning false leaves the fling reported as unhandled; the scroll is driven by the
        // flags, not by this result.
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 记录触摸坐标
        touchX = event.getX();
        touchY = event.getY();
        // 触摸移动事件
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 棋盘界面
            if (state == 20 && GameBoard.state == 6) {
                // 音乐音量调节条检测
                if (this.touchX >= this.musicVolume - 15 && this.touchX <= this.musicVolume + 15 && this.touchY >= 150
                        && this.touchY <= 190) {
                    this.musicVolume = (int) this.touchX;
                    if (this.musicVolume < 80) {
                        this.musicVolume = 80;
                    }
                    if (this.musicVolume > 230) {
                        this.musicVolume = 230;
                    }
                    music.setVolume((this.musicVolume - 80) / 10 / 15f, (this.musicVolume - 80) / 10 / 15f);
                }
                // 音效音量调节条检测
                if (this.touchX >= this.soundVolume - 15 && this.touchX <= this.soundVolume + 15 && this.touchY >= 220
                        && this.touchY <= 260) {
                    this.soundVolume = (int) this.touchX;
                    if (this.soundVolume < 80) {
                        this.soundVolume = 80;
                    }
                    if (this.soundVolume > 240) {
                        this.soundVolume = 240;
                    }
                    // A knob dragged to 240 gives (240 - 80) / 20 = 8, the top level this code can
                    // set.
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (this.soundVolume - 80) / 20, 0);
                }
            }
            // 设置界面
            if (state == 18 && this.settingsOpen) {
                // 音乐音量调节条检测
                if (this.touchX >= this.musicVolume - 15 && this.touchX <= this.musicVolume + 15 && this.touchY >= 150
                        && this.touchY <= 190) {
                    this.musicVolume = (int) this.touchX;
                    if (this.musicVolume < 80) {
                        this.musicVolume = 80;
                    }
                    if (this.musicVolume > 230) {
                        this.musicVolume = 230;
                    }
                    music.setVolume((this.musicVolume - 80) / 10 / 15f, (this.musicVolume - 80) / 10 / 15f);
                }

                // 音效音量调节条检测
                if (this.touchX >= this.soundVolume - 15 && this.touchX <= this.soundVolume + 15 && this.touchY >= 220
                        && this.touchY <= 260) {
                    this.soundVolume = (int) this.touchX;
                    if (this.soundVolume < 80) {
                        this.soundVolume = 80;
                    }
                    if (this.soundVolume > 240) {
                        this.soundVolume = 240;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (this.soundVolume - 80) / 20, 0);
                }
            }
        }
        // 触摸按下事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Each screen has its own fixed-pixel hit rectangles; a tap outside all of them does
            // nothing.
            switch (state) {

                // 游戏说明界面
                case 13:
                    // 返回按钮检测
                    if (this.touchX >= 135 && this.touchX <= 185 && this.touchY >= 475 && this.touchY <= 530) {
                        Sounds.touchPressSound.play();
                        state = 18;
                    }
                    break;

                // 主菜单界面
                case 18:
                    int x, y;
                    // 处理主菜单按钮点击
                    if (!gameActivity.alarmSet && !this.settingsOpen && !this.exitDialogOpen && !this.aboutOpen) {
                        // 获取触摸坐标
                        x = (int) event.getX();
                        y = (int) event.getY();

                        // 开始游戏
                        if (x >= 45 && x <= 270) {
                            if (y >= 120 && y <= 165) {
                                Sounds.touchPressSound.play();
                                // Start always begins at stage 1. The level select button loads
                                // the stage through levelStore.loadLevel() instead.
                                LevelScreen.stage = 1;
                                LevelScreen.applyLevel(this);
                                state = 19;
                            }
                            // 关卡选择
                            else if (y >= 195 && y <= 240) {
                                Sounds.touchPressSound.play();
                                levelStore.loadLevel();
                                LevelScreen.applyLevel(this);
                                state = 19;
                            }
                            // 设置按钮
                            else if (y >= 275 && y <= 320) {
                                Sounds.touchPressSound.play();
                                this.settingsOpen = true;
                            }
                            // 游戏说明
                            else if (y >= 355 && y <= 400) {
                                Sounds.touchPressSound.play();
                                // 跳转到游戏说明界面
                                state = 13;
                            }
                        }

                        // 关于按钮检测
                        if (this.touchX >= 15 && this.touchX <= 65 && this.touchY >= 475 && this.touchY <= 530) {
                            Sounds.touchPressSound.play();
                            this.aboutOpen = true;
                        }

                        // 退出按钮检测
                        if (this.touchX >= 265 && this.touchX <= 315 && this.touchY >= 475 && this.touchY <= 530) {
                            Sounds.touchPressSound.play();
                            this.exitDialogOpen = true;
                        }
                    }

                    // 关于对话框点击
                    if (this.aboutOpen) {
                        if (this.touchX >= 135 && this.touchX <= 185 && this.touchY >= 475 && this.touchY <= 530) {
                            Sounds.touchPressSound.play();
                            this.aboutOpen = false;
                        }
                    }

                    // Alarm对话框点击检测
                    if (gameActivity.alarmSet) {
                        // The alarm dialog uses the same two button rectangles as the exit dialog;
                        // confirming starts the download service and clearing alarmSet closes it
                        // either way.
                        if (this.touchX >= 50 && this.touchX <= 140 && this.touchY >= 345 && this.touchY <= 390) {
                            Sounds.touchPressSound.play();
                            gameActivity.startDownloadService();
                            gameActivity.alarmSet = false;
                        }
                        // 取消按钮
                        if (this.touchX >= 175 && this.touchX <= 265 && this.touchY >= 345 && this.touchY <= 390) {
                            Sounds.touchPressSound.play();
                            gameActivity.alarmSet = false;
                        }
                    }

                    // 退出确认对话框
                    if (this.exitDialogOpen) {
                        // Confirming exit calls MID.exitGame() directly, without the touch sound
                        // the other buttons play.
                        if (this.touchX >= 50 && this.touchX <= 140 && this.touchY >= 345 && this.touchY <= 390) {
                            MID.exitGame();
                        }

                        // 取消按钮
                        if (this.touchX >= 175 && this.touchX <= 265 && this.touchY >= 345 && this.touchY <= 390) {
                            Sounds.touchPressSound.play();
                            this.exitDialogOpen = false;
                        }
                    }

                    // 设置界面
                    if (this.settingsOpen) {
                        // Each touch down on the overlay re-applies the stored knob positions and
                        // switches before the toggles below are checked.
                        applyVolume();
                        // 开关按钮检测
                        if (this.touchX >= 245 && this.touchX <= 285) {
                            // 音乐开关
                            if (this.touchY >= 155 && this.touchY <= 185) {
                                Sounds.touchPressSound.play();
                                this.musicOn = !this.musicOn;
                            }
                            // 音效开关
                            else if (this.touchY >= 225 && this.touchY <= 255) {
                                Sounds.touchPressSound.play();
                                this.soundOn = !this.soundOn;
                            }
                            // 振动开关
                            else if (this.touchY >= 295 && this.touchY <= 325) {
                                Sounds.touchPressSound.play();
                                this.vibrationOn = !this.vibrationOn;
                            }
                        }

                        // 确认按钮检测
                        if (this.touchX >= 50 && this.touchX <= 270 && this.touchY >= 360 && this.touchY <= 400) {
                            Sounds.touchPressSound.play();
                            state = 18;
                            this.settingsOpen = false;
                        }
                    }
                    break;

                // 关卡选择
                case 19:
                    // 获取触摸坐标
                    x = (int) event.getX();
                    y = (int) event.getY();

                    // 返回主菜单
                    if (x >= 5 && x <= 145 && y >= 455 && y <= 500) {
                        Sounds.touchPressSound.play();
                        state = 18;
                    }

                    // 进入游戏
                    if (x >= 170 && x <= 310 && y >= 455 && y <= 500) {
                        // The start tap reapplies the level and zeroes the score but does not
                        // change state here itself.
                        LevelScreen.applyLevel(this);

                        // 重置分数
                        ScoreDisplay2 scoreTable = stats.scoreCounter;
                        scoreTable.score = 0;
                        int score = scoreTable.score;
                        int[] digits = new int[9];
                        for (int i = 0; i < digits.length; i++)
                            digits[i] = 0;
                        for (int i = 0; i < digits.length; i++) {
                            digits[i] = score % 10;
                            score /= 10;
                            // Leaving the loop at the first zero quotient keeps the remaining
                            // slots at the 0 they were filled with.
                            if (score == 0)
                                break;
                        }
                        for (int i = 0; i < scoreTable.digits.length; i++)
                            scoreTable.digits[i] = digits[8 - i];

                        Sounds.touchPressSound.play();
                    }
                    break;

                // 游戏主界面
                case 20:
                    // 处理游戏触摸事件
                    this.board.onTouch(event, this);
                    this.applyVolume();

                    // 菜单按钮检测
                    if (this.touchX >= 0 && this.touchX <= 100 && this.touchY >= 60 && this.touchY <= 100) {
                        // The label toggles only when idle and fully in or out; a tap during a
                        // slide or an auto-hide leaves menuOffsetX between -55 and 0 and is
                        // ignored.
                        if (this.menuState == 0) {
                            // 展开菜单
                            if (this.menuOffsetX == -55) {
                                this.menuState = 1;
                            }
                            // 收起菜单
                            else if (this.menuOffsetX == 0) {
                                this.menuState = 2;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }

        // 触摸释放事件
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (state) {
                // 游戏主界面
                case 20:
                    // 清除触摸状态
                    this.board.clearTouch();
                    break;

                default:
                    break;
            }

        }

        // 手势检测
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void run() {
        // x and y are scratch positions reused by several draw branches.
        int x, y;

        while (running) {
            // Start time of the frame, used at the end to sleep for the rest of the 50 ms budget.
            long startTime = System.currentTimeMillis();
            if (!animating) {
                MID.exitGame();
                break;
            }

            // Kept null until lockCanvas succeeds, so the catch block knows whether a locked
            // canvas still needs posting.
            Canvas canvas = null;
            try {
                // 静音模式下将媒体音量设为0
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }

                // 状态更新逻辑
                switch (state) {
                    // 游戏主界面
                    case 20:
                        // 更新小鸟动画
                        if (LevelScreen.stage < 5) {
                            this.randomCounter++;

                            // A new random value is drawn every 201 frames, about 10 s at 20
                            // frames a second.
                            if (this.randomCounter > 200) {
                                this.randomValue = Math.abs(this.random.nextInt() % 100);
                                this.randomCounter = 0;
                            }
                            // A value under 40 plays the 40-entry index sequence once (2 s); at
                            // its end randomValue is set to 100 so the bird stays idle until the
                            // next redraw of randomValue.
                            if (this.randomValue < 40) {
                                this.showBird = true;
                                LevelConfig levelConfig = this.loadingScreen.birdAnimation;
                                levelConfig.index++;
                                if (levelConfig.index == levelConfig.indexes.length) {
                                    levelConfig.index = 0;
                                    this.showBird = false;
                                    this.randomValue = 100;
                                }
                            }
                        }
                        // 处理菜单自动隐藏逻辑
                        if (this.menuState == 0 && this.menuOffsetX == 0 && !this.autoHide) {
                            this.autoHideCounter++;
                            // 60 帧后自动隐藏菜单
                            if (this.autoHideCounter > 60) {
                                this.autoHide = true;
                                this.autoHideCounter = 0;
                            }
                        }

                        // 菜单展开动画逻辑
                        if (this.menuState == 1) {
                            // 菜单向右移动动画
                            if (this.menuOffsetX < 0) {
                                this.menuOffsetX += 5;
                            }
                            // 动画完成
                            else {
                                this.menuState = 0;
                            }
                        }
                        // 菜单收起动画逻辑
                        else if (this.menuState == 2) {
                            // 菜单向左移动动画
                            if (this.menuOffsetX > -55) {
                                this.menuOffsetX -= 5;
                            }
                            // 动画完成
                            else {
                                this.menuState = 0;
                            }
                        }

                        // 自动隐藏动画逻辑
                        if (this.autoHide) {
                            // 菜单向左移动动画
                            if (this.menuOffsetX > -55) {
                                this.menuOffsetX -= 5;
                            }
                            // 动画完成
                            else {
                                this.menuOffsetX = -55;
                                this.autoHide = false;
                            }
                        }
                        // The board updates after the label animation, every frame in state 20.
                        board.update(this);
                        break;

                    // 关卡选择界面逻辑
                    case 19:
                        // Music is paused on every frame spent in level select.
                        pauseMusic();
                        break;

                    // 加载界面逻辑
                    case 17:
                        // 更新加载动画（小鸟沿路线移动）
                        GameState gameState = this.loadingScreen;
                        // birdOffset steps 2, 4, ... 120, then 122 is reset to 0, a cycle of 61
                        // frames once it has wrapped.
                        gameState.birdOffset += 2;
                        // 重置动画状态
                        if (gameState.birdOffset > 120) {
                            gameState.birdOffset = 0;
                        }

                        // 更新动画帧计数
                        gameState.frameCounter++;
                        if (gameState.frameCounter == gameState.speedTable.length) {
                            gameState.frameCounter = 0;
                        }

                        // 更新步数计数
                        gameState.stepCount++;
                        // 更新进度（每10步加1）
                        gameState.progress = gameState.stepCount / 10;
                        // 初始化阶段逻辑
                        switch (gameState.phase) {
                            // 第一个阶段
                            case 0:
                                // 第10步处理活动标记
                                if (gameState.stepCount == 10 && gameActivity.networkAvailable) {
                                    gameActivity.scheduleUpdateAlarm();
                                    gameActivity.networkAvailable = false;
                                }

                                // 第20步加载特殊效果图片
                                if (gameState.stepCount == 20) {
                                    this.bombEffect = BitmapUtil.loadBitmap(R.drawable.ballbaozhaex0);
                                    this.ninjaBird = BitmapUtil.loadBitmap(R.drawable.ball1);
                                    this.ninjaBirdFly = BitmapUtil.loadBitmap(R.drawable.fly3);
                                    this.magicBird = BitmapUtil.loadBitmap(R.drawable.ball1);
                                    this.magicBirdSide = BitmapUtil.loadBitmap(R.drawable.bian3);
                                }

                                // 第30步初始化游戏板和加载UI资源
                                if (gameState.stepCount == 30) {
                                    this.board = new GameBoard();
                                    this.aboutImage = BitmapUtil.loadBitmap(R.drawable.about);
                                    this.scrollBar = BitmapUtil.loadBitmap(R.drawable.tiao);
                                    this.scrollTrack = BitmapUtil.loadBitmap(R.drawable.bar);
                                    this.dialogBg = BitmapUtil.loadBitmap(R.drawable.yesorno);
                                    this.characterIcon = BitmapUtil.loadBitmap(R.drawable.character);
                                    this.arrowIcon = BitmapUtil.loadBitmap(R.drawable.arrow);
                                }

                                // 第60步初始化关卡图标
                                if (gameState.stepCount == 60) {
                                    gameState.birdFrames = new Bitmap[8];

                                    // 加载8个小鸟图标
                                    for (int i = 0; i < gameState.birdFrames.length; i++) {
                                        // Assumes the eight frame drawables have consecutive
                                        // resource ids starting at ball0.
                                        gameState.birdFrames[i] = BitmapUtil.loadBitmap(R.drawable.ball0 + i);
                                    }

                                    // 小鸟索引动画序列
                                    int[] indexes = new int[40];
                                    indexes[8] = 1;
                                    indexes[9] = 1;
                                    indexes[10] = 1;
                                    indexes[11] = 1;
                                    indexes[12] = 1;
                                    indexes[13] = 1;
                                    indexes[14] = 1;
                                    indexes[15] = 1;
                                    indexes[16] = 1;
                                    indexes[17] = 1;
                                    indexes[18] = 2;
                                    indexes[19] = 2;
                                    indexes[20] = 3;
                                    indexes[21] = 3;
                                    indexes[22] = 4;
                                    indexes[23] = 4;
                                    indexes[24] = 5;
                                    indexes[25] = 5;
                                    indexes[26] = 6;
                                    indexes[27] = 6;
                                    indexes[28] = 7;
                                    indexes[29] = 7;
                                    indexes[30] = 6;
                                    indexes[31] = 6;
                                    indexes[32] = 5;
                                    indexes[33] = 5;
                                    indexes[34] = 4;
                                    indexes[35] = 4;
                                    indexes[36] = 3;
                                    indexes[37] = 3;
                                    indexes[38] = 2;
                                    indexes[39] = 2;
                                    gameState.birdIndexes = indexes;
                                    gameState.birdAnimation = new LevelConfig(gameState.birdFrames, gameState.birdIndexes);

                                    // 加载分数板和关卡图片
                                    this.stats = new HudView();
                                    this.levelImage = BitmapUtil.loadBitmap(R.drawable.level);
                                    this.levelNumbers = new Bitmap[8];
                                    for (int i = 0; i < 8; i++) {
                                        // Also assumes the level number drawables have consecutive
                                        // ids starting at level0.
                                        this.levelNumbers[i] = BitmapUtil.loadBitmap(R.drawable.level0 + i);
                                    }
                                }

                                // 第80步初始化菜单
                                if (gameState.stepCount == 80) {
                                    this.menuScreen = new MenuScreen();
                                    this.settingsBg = BitmapUtil.loadBitmap(R.drawable.set);
                                    this.button1 = BitmapUtil.loadBitmap(R.drawable.button1);
                                    this.button2 = BitmapUtil.loadBitmap(R.drawable.button2);
                                    this.cancelButton = BitmapUtil.loadBitmap(R.drawable.cancel);
                                }

                                // 第100步初始化关卡选择
                                if (gameState.stepCount == 100) {
                                    this.levelScreen = new LevelScreen();
                                    this.levelNumberImage = BitmapUtil.loadBitmap(R.drawable.levelnumber);
                                    this.scoreNumberImage = BitmapUtil.loadBitmap(R.drawable.sockernumber);
                                }

                                // 第101步初始化游戏背景
                                if (gameState.stepCount == 101) {
                                    gameState.overlay = BitmapUtil.loadBitmap(R.drawable.add);
                                    this.backgroundScreen = new Background();
                                    this.menuButton = BitmapUtil.loadBitmap(R.drawable.menu);
                                }

                                // 所有资源加载完成，初始化游戏
                                if (gameState.stepCount >= 123) {
                                    // 创建背景音乐
                                    this.music = MediaPlayer.create(gameState.context, R.drawable.backgroundmusic);
                                    if (this.musicOn) {
                                        this.music.setVolume((this.musicVolume-80)/10/15f, (this.musicVolume-80)/10/15f);
                                    }
                                    if (this.soundOn) {
                                        this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (this.soundVolume-80)/20, 0);
                                    }

                                    // 重置状态并进入下一阶段
                                    gameState.frameCounter = 0;
                                    gameState.stepCount = 0;
                                    gameState.phase = 1;
                                    state = 18;
                                }
                                break;

                            // 第二个阶段
                            case 1:
                                // 加速加载动画
                                gameState.stepCount += 3;
                                // 加载游戏背景
                                if (gameState.stepCount >= 123) {
                                    // 根据当前关卡设置背景
                                    switch (LevelScreen.stage) {
                                        case 1:
                                            this.backgroundScreen.setBackground(R.drawable.background);
                                            break;
                                        case 2:
                                            this.backgroundScreen.setBackground(R.drawable.background1);
                                            break;
                                        case 3:
                                        case 4:
                                            this.backgroundScreen.setBackground(R.drawable.background2);
                                            break;
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                            this.backgroundScreen.setBackground(R.drawable.background3);
                                            break;
                                    }
                                    // 进入游戏主界面
                                    state = 20;
                                    gameState.frameCounter = 0;
                                    gameState.stepCount = 0;
                                    // 播放背景音乐
                                    if (this.musicOn) {
                                        this.music.start();
                                        this.music.setLooping(true);
                                    } else {
                                        if (this.music.isPlaying()) {
                                            this.music.pause();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    // 启动画面逻辑（淡入）
                    case 16:
                        // 淡入精灵动画逻辑
                        MountainSprite sprite = this.splash;
                        // frameIndex doubles as the splash alpha (drawn in case 16 below) and
                        // grows by sprite.speed each frame; reaching 255 clamps it and moves to
                        // loading.
                        sprite.frameIndex += sprite.speed;
                        // 动画结束，进入游戏加载状态
                        if (sprite.frameIndex >= 255) {
                            sprite.frameIndex = 255;
                            state = 17;
                            if (sprite.frames[0].isRecycled()) {
                                this.board.sprites[0].recycle();
                            }

                        }
                        break;

                    // 游戏说明界面
                    case 13:
                        // 上滚动动画
                        if (flingUp) {
                            // 滚动动画逻辑
                            dragDistance += 12;
                            // 文本上滚
                            if (textY > -750) {
                                textY -= 12;
                                // 滚动条移动
                                if (scrollBarY + 8 < 420) {
                                    scrollBarY += 8;
                                } else {
                                    scrollBarY = 420;
                                }
                            } else {
                                // 重置
                                textY = -750;
                                dragEndY = 0;
                                dragStartY = 0;
                                dragDistance = 0;
                                flingUp = false;
                            }
                            // 达到滑动距离，重置
                            if (dragDistance > Math.abs(dragEndY - dragStartY)) {
                                dragEndY = 0;
                                dragStartY = 0;
                                dragDistance = 0;
                                flingUp = false;
                            }
                        }
                        // 下滚动动画
                        if (flingDown) {
                            dragDistance += 12;
                            // 文本下滚
                            if (textY < 70) {
                                textY += 12;
                                // 滚动条移动
                                if (scrollBarY - 8 > 25) {
                                    scrollBarY -= 8;
                                } else {
                                    scrollBarY = 25;
                                }
                            } else {
                                // 重置
                                textY = 70;
                                dragEndY = 0;
                                dragStartY = 0;
                                dragDistance = 0;
                                flingDown = false;
                            }
                            // 达到滑动距离，重置
                            if (dragDistance > Math.abs(dragEndY - dragStartY)) {
                                dragEndY = 0;
                                dragStartY = 0;
                                dragDistance = 0;
                                flingDown = false;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // 获取Canvas锁定Canvas执行绘制
                canvas = this.holder.lockCanvas(null);

                // 清屏
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                canvas.drawRect(new Rect(0, 0, 480, 800), paint);

                // 状态渲染逻辑
                switch (state) {
                    // 游戏主界面
                    case 20:
                        // 绘制游戏背景
                        canvas.drawBitmap(this.backgroundScreen.background, this.backgroundScreen.offsetX, this.backgroundScreen.offsetY, paint);
                        // 绘制菜单按钮
                        canvas.drawBitmap(this.menuButton, 250, 0, paint);

                        // 绘制小鸟动画
                        if (LevelScreen.stage < 5) {
                            if (this.showBird) {
                                LevelConfig bird = this.loadingScreen.birdAnimation;
                                BitmapUtil.drawRegion(canvas, paint, bird.bitmaps[bird.indexes[bird.index]], bird.posX
                                                - bird.targetW, bird.posY - bird.targetH,
                                                bird.sizeW, bird.sizeH);
                            } else {
                                // When no animation is running, the bird's first frame is drawn
                                // fixed at (0, 445).
                                canvas.drawBitmap(this.loadingScreen.birdFrames[0], 0, 445, paint);
                            }

                        }

                        // 绘制关卡文本
                        canvas.drawBitmap(this.levelImage, this.menuOffsetX, this.menuOffsetY, paint);
                        canvas.drawBitmap(this.levelNumbers[LevelScreen.stage - 1], this.menuOffsetX + 63, this.menuOffsetY + 15,
                                        paint);
                        this.board.draw(canvas, paint, this);
                        break;

                    // 主菜单界面渲染逻辑
                    case 18:
                        // 绘制菜单背景
                        canvas.drawBitmap(this.menuScreen.background, 0, 0, paint);

                        // 绘制关于对话框
                        if (this.aboutOpen) {
                            paint.setColor(0xFF6E6969);
                            // 绘制关于对话框背景
                            canvas.drawBitmap(this.aboutImage, 0, 0, paint);

                            // 绘制返回按钮
                            canvas.drawBitmap(this.arrowIcon, 140, 485, paint);

                            // 绘制关于信息
                            paint.setTextSize(40);
                            canvas.drawText("关于我们", 80, 90, paint);

                            paint.setTextSize(20);
                            canvas.drawText("示例制作组作品 ©2011", 20, 180, paint);
                            canvas.drawText("网址：games.example", 70, 220, paint);
                            canvas.drawText("合作：contact@games.example", 45, 260, paint);
                        }

                        // 绘制弹窗
                        // 退出弹窗
                        if (this.exitDialogOpen) {
                            canvas.drawBitmap(this.dialogBg, 0, 0, paint);
                            // 绘制人物图像
                            BitmapUtil.drawClipped(this.characterIcon, canvas, paint, 240, 0, 0, 55, 30);
                        }

                        // 提示弹窗
                        if (this.gameActivity.alarmSet) {
                            canvas.drawBitmap(this.dialogBg, 0, 0, paint);
                            // 绘制人物图像
                            BitmapUtil.drawClipped(this.characterIcon, canvas, paint, 240, 0, 30, 55, 30);
                        }

                        // 设置弹窗
                        if (this.settingsOpen) {
                            canvas.drawBitmap(this.settingsBg, 0, 0, paint);

                            // 绘制音乐开关，显示按状态
                            if (this.musicOn) {
                                // Each switch image is centred at x 265 and y 170, 238 or 306,
                                // inside the tap rows checked in onTouchEvent; an off switch draws
                                // nothing over the background.
                                x = 265 - button2.getWidth() / 2;
                                y = 170 - button2.getHeight() / 2;
                                canvas.drawBitmap(this.button2, x, y, paint); // 开按钮
                            }

                            // 绘制音效开关，显示按状态
                            if (this.soundOn) {
                                x = 265 - button2.getWidth() / 2;
                                y = 238 - button2.getHeight() / 2;
                                canvas.drawBitmap(this.button2, x, y, paint); // 开按钮
                            }

                            // 绘制振动开关，显示开按钮状态
                            if (this.vibrationOn) {
                                x = 265 - button2.getWidth() / 2;
                                y = 306 - button2.getHeight() / 2;
                                canvas.drawBitmap(this.button2, x, y, paint); // 开按钮
                            }

                            // 绘制音乐音量调节按钮
                            canvas.drawBitmap(this.button1, this.musicVolume - button1.getWidth() / 2,
                                    170 - button1.getHeight() / 2, paint);

                            // 绘制音效音量调节按钮
                            canvas.drawBitmap(this.button1, this.soundVolume - button1.getWidth() / 2, 240
                                            - button1.getHeight() / 2, paint);

                            // 当音量为0时显示禁止标志
                            if ((this.soundVolume - 80) / 10 == 0 || !this.soundOn) {
                                canvas.drawBitmap(this.cancelButton, 63, 237, paint);
                            }
                            if ((this.musicVolume - 80) / 10 == 0 || !this.musicOn) {
                                canvas.drawBitmap(this.cancelButton, 63, 173, paint);
                            }
                            // 当振动关闭时显示禁止标志
                            if (!this.vibrationOn) {
                                canvas.drawBitmap(this.cancelButton, 63, 310, paint);
                            }

                        }
                        break;

                    // 关卡选择界面
                    case 19:
                        // 绘制关卡选择画面
                        canvas.drawBitmap(this.levelScreen.background, this.levelScreen.scrollX, this.levelScreen.scrollY, paint);

                        // Each stage passes its own fixed pair of values to drawStats; stage
                        // values outside 1..8 draw no stats.
                        switch (LevelScreen.stage) {
                            case 1:
                                LevelScreen.drawStats(canvas, paint, this, 1, 9000, 4);
                                break;
                            case 2:
                                LevelScreen.drawStats(canvas, paint, this, 2, 11000, 5);
                                break;
                            case 3:
                                LevelScreen.drawStats(canvas, paint, this, 3, 13000, 6);
                                break;
                            case 4:
                                LevelScreen.drawStats(canvas, paint, this, 4, 20000, 6);
                                break;
                            case 5:
                                LevelScreen.drawStats(canvas, paint, this, 5, 22000, 6);
                                break;
                            case 6:
                                LevelScreen.drawStats(canvas, paint, this, 6, 25000, 6);
                                break;
                            case 7:
                                LevelScreen.drawStats(canvas, paint, this, 7, 30000, 6);
                                break;
                            case 8:
                                LevelScreen.drawStats(canvas, paint, this, 8, 35000, 6);
                                break;
                            default:
                                break;
                        }
                        break;

                    // 加载界面渲染
                    case 17:
                        GameState gameInfo = this.loadingScreen;
                        // 绘制加载界面背景
                        canvas.drawBitmap(gameInfo.loadingBackground, gameInfo.backgroundX, gameInfo.backgroundY, paint);

                        // 绘制小鸟图标
                        if (gameInfo.birdOffset % 20 == 0 && gameInfo.birdOffset != 120) {
                            // The ball is centred at (110, 78) and shifted right by the offset, so
                            // its centre moves from x 110 to x 210.
                            x = 110 - gameInfo.ballImage.getWidth() / 2 + gameInfo.birdOffset;
                            y = 78 - gameInfo.ballImage.getHeight() / 2;

                            BitmapUtil.drawScaled(gameInfo.ballImage, canvas, paint, x, y,  gameInfo.ballImage.getWidth(), gameInfo.ballImage.getHeight(), 0, 1, 1);
                        }
                        break;

                    // 启动画面渲染（淡入）
                    case 16:
                        // 渲染淡入精灵动画
                        MountainSprite sprite = this.splash;
                        // A white fill under the sprite plus alpha frameIndex (0..255) makes the
                        // splash fade in from white; the fields named delay and timer are used as
                        // its x and y.
                        paint.setColor(0xFFFFFFFF);
                        canvas.drawRect(0f, 0f, 480f, 800f, paint);
                        paint.setAlpha(sprite.frameIndex);
                        canvas.drawBitmap(sprite.frames[0], sprite.delay, sprite.timer, paint);
                        break;

                    // The instructions page draws a fixed frame, then text at textY plus multiples
                    // of lineSpacing inside a clip. At textY = 70 the title sits at y 70; at textY
                    // = -750 the last line, 46 spacings down, sits at -750 + 1150 = 400, still
                    // inside the clip bottom of 465.
                    case 13:
                        // 绘制关于页面背景
                        canvas.drawBitmap(this.aboutImage, 0, 0, paint);
                        // 绘制滚动条轨道
                        canvas.drawBitmap(this.scrollTrack, 301, 26, paint);
                        // 绘制滚动条
                        canvas.drawBitmap(this.scrollBar, 302, scrollBarY, paint);
                        // 绘制返回按钮
                        canvas.drawBitmap(this.arrowIcon, 140, 485, paint);
                        paint.setColor(0xFF6E6969);
                        // 裁剪区域，只绘制可见内容
                        canvas.save();
                        // Text scrolled outside y 30..465 is cut off so it never covers the back
                        // arrow or the top edge; restore() below removes the clip.
                        canvas.clipRect(0, 30, 320, 465);
                        // 绘制游戏故事
                        paint.setTextSize(25);
                        canvas.drawText("缘起", 125, textY, paint);
                        paint.setTextSize(20);
                        canvas.drawText("     小鸟们怀疑是绿皮猪偷了它", textX, textY + lineSpacing * 2, paint);
                        canvas.drawText("们的蛋，鸟儿向猪家族发动了一", textX, textY + lineSpacing * 3, paint);
                        canvas.drawText("轮又一轮攻击，猪与小鸟陷入无", textX, textY + lineSpacing * 4, paint);
                        canvas.drawText("休止纷争，猪家族终于忍无可忍", textX, textY + lineSpacing * 5, paint);
                        canvas.drawText("向小鸟发起了疯狂报复。小猪们", textX, textY + lineSpacing * 6, paint);
                        canvas.drawText("埋伏在小鸟们的栖身和聚集的地", textX, textY + lineSpacing * 7, paint);
                        canvas.drawText("方，随时向小鸟们发动突然袭击。", textX, textY + lineSpacing * 8, paint);

                        paint.setTextSize(25);
                        canvas.drawText("游戏规则", 105, textY + lineSpacing * 10, paint);
                        paint.setTextSize(20);
                        canvas.drawText("      你要扮演小猪的角色，要将", textX, textY + lineSpacing * 12, paint);
                        canvas.drawText("同一类颜色的小鸟排成5个以上", textX, textY + lineSpacing * 13, paint);
                        canvas.drawText("一排或一列。小猪会立即奔跑", textX, textY + lineSpacing * 14, paint);
                        canvas.drawText("出来撞击小鸟队伍，小鸟们被消", textX, textY + lineSpacing * 15, paint);
                        canvas.drawText("灭，获得分值。每只小鸟100分", textX, textY + lineSpacing * 16, paint);
                        canvas.drawText("同时消灭超过5个，会奖励额外", textX, textY + lineSpacing * 17, paint);
                        canvas.drawText("分值。游戏设8个场景，8个关卡", textX, textY + lineSpacing * 18, paint);
                        canvas.drawText("即是小鸟玩藏身的不同地方，每", textX, textY + lineSpacing * 19, paint);
                        canvas.drawText("关过关分值不同。达到规定过关", textX, textY + lineSpacing * 20, paint);
                        canvas.drawText("分值即可过关。", textX, textY + lineSpacing * 21, paint);

                        paint.setTextSize(25);
                        canvas.drawText("操作方式", 105, textY + lineSpacing * 22 + 30, paint);
                        paint.setTextSize(20);
                        canvas.drawText("      点击小鸟，再点其他空白处", textX, textY + lineSpacing * 25, paint);
                        canvas.drawText("小鸟即可移动至指定位置，小鸟", textX, textY + lineSpacing * 26, paint);
                        canvas.drawText("只能经过没有被阻断的路线。", textX, textY + lineSpacing * 27, paint);
                        paint.setTextSize(25);
                        canvas.drawText("道具", 125, textY + lineSpacing * 28 + 30, paint);
                        paint.setTextSize(20);
                        canvas.drawText("     游戏里有三种道具，不同关", textX, textY + lineSpacing * 31, paint);
                        canvas.drawText("卡出现机率不一样。", textX, textY + lineSpacing * 32, paint);
                        // The item images are loaded at loading step 20 and drawn 15 px above the
                        // baseline of their line so they sit level with the text.
                        canvas.drawBitmap(this.bombEffect, 145, textY + lineSpacing * 33 - 15, paint);
                        canvas.drawText("炸弹猪：使用暴力将附近的小鸟", textX, textY + lineSpacing * 35, paint);
                        canvas.drawText("消灭与小鸟同归于尽，每消灭一", textX, textY + lineSpacing * 36, paint);
                        canvas.drawText("只鸟减去100分值。用于游戏有", textX, textY + lineSpacing * 37, paint);
                        canvas.drawText("难度时清理较复杂的布局。", textX, textY + lineSpacing * 38, paint);
                        canvas.drawBitmap(this.magicBird, 145, textY + lineSpacing * 39 - 15, paint);
                        canvas.drawBitmap(this.magicBirdSide, 144, textY + lineSpacing * 39 - 15, paint);

                        canvas.drawText("魔法鸟：移动后，将其所在位置", textX, textY + lineSpacing * 41, paint);
                        canvas.drawText("同行同列鸟儿变成同一种颜色。", textX, textY + lineSpacing * 42, paint);
                        canvas.drawBitmap(this.ninjaBird, 145, textY + lineSpacing * 43 - 15, paint);
                        canvas.drawBitmap(this.ninjaBirdFly, 144, textY + lineSpacing * 43 - 15, paint);

                        canvas.drawText("忍者鸟：穿越有阻断的路线，可", textX, textY + lineSpacing * 45, paint);
                        canvas.drawText("以将小鸟移动到任何空白位置。", textX, textY + lineSpacing * 46, paint);
                        // 恢复画布状态
                        canvas.restore();
                        break;

                    default:
                        break;
                }

                // 重置画笔颜色
                paint.setColor(Color.BLACK);

                // 释放Canvas画锁; canvas is cleared first, so the catch below posts it only if drawing failed
                Canvas posted = canvas;
                canvas = null;
                this.holder.unlockCanvasAndPost(posted);

                // 控制帧率
                long tick = System.currentTimeMillis() - startTime;
                // 控制为20FPS
                long sleepTime = 1000 / 20 - tick;
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }

            } catch (Exception ex) {
                // 错误处理: a frame that failed while drawing is still posted, so the next lock succeeds
                ex.printStackTrace();
                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
