/*
 * Plays short sound effects and spoken voice prompts through one SoundPool, also reachable through
 * a lazily created shared instance. init must run first: it builds the pool, keeps the context
 * that loadVoicePack needs, and loads three effect clips under keys 1 to 3 of soundIds.
 * loadVoicePack loads eleven prompt clips for the chosen language under keys 4 to 14 and turns
 * voice on or off. The play methods take a soundIds key, return quietly while the pool is null,
 * and are gated by effectsEnabled or voiceEnabled. After release, init must run again before
 * anything plays.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixdafen.rxdrone.R;

/**
 * 声音播放
 */
public class SoundPlayer {
    static private SoundPlayer instance;
    /**
     * Created on the first call; the null check inside the lock stops two threads from each
     * creating an instance.
     */
    static public SoundPlayer getInstance() {
        if(instance==null) {
            synchronized (SoundPlayer.class) {
                if(instance==null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    private SoundPool soundPool;
    /**
     * Maps the keys that callers pass to the play methods onto the sample ids returned by
     * SoundPool.load.
     */
    private SparseIntArray soundIds;

    /**
     * While false, playEffect and playClick do nothing.
     */
    private boolean effectsEnabled;
    public void setEffectsEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }

    /**
     * Set true only when loadVoicePack gets pack 1, 2 or 3; playVoice does nothing while it is
     * false.
     */
    private boolean voiceEnabled;

    /**
     * The pack now loaded, 0 for none; loadVoicePack reads it to decide whether keys 4 to 14 must
     * be unloaded first.
     */
    private int voicePack;

    private Context context;

    /**
     * Defaults: effects on, voice off, no voice pack loaded.
     */
    public SoundPlayer() {
        effectsEnabled = true;
        voiceEnabled = false;
        voicePack = 0;
    }

    /**
     * Until this runs, every play method and loadVoicePack returns at its null check.
     */
    public void init(Context context) {
        this.context = context;

        //获得的音频管理器，用于取得一些系统的音频信息及音频焦点的处理。
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundIds = new SparseIntArray();

        // SoundPool对象的构建
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // At most five sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attrs).build();

        // 声音文件的装入、加速音乐和特殊效果的获取都是通过SoundPool完成的
        int cameraClickSoundId = soundPool.load(context.getApplicationContext(), R.raw.camera_click, 1);
        int buttonGpsSoundId = soundPool.load(context.getApplicationContext(), R.raw.button_gps, 1);
        int oaWarningSoundId = soundPool.load(context.getApplicationContext(), R.raw.oa_warning2, 1);

        // Key 1 is the camera click that playClick uses, key 2 the button_gps clip, key 3 the
        // oa_warning2 clip.
        soundIds.put(1, cameraClickSoundId);
        soundIds.put(2,buttonGpsSoundId);
        soundIds.put(3,oaWarningSoundId);
    }

    public void release() {
        if(soundPool!=null) {
            // Clearing the map and nulling the pool makes every play and loadVoicePack call return
            // early until init runs again.
            soundIds.clear();
            soundIds = null;
            soundPool.release();
            soundPool = null;
        }
    }

    public void playEffect(int res) {
        if(soundPool==null) {
            return;
        }

        if(!effectsEnabled)
            return;

        // res is a soundIds key, not a resource id, and an unknown key maps to 0, which plays
        // nothing. Effects play at 0.7 volume on both channels, priority 10, no loop, normal rate.
        soundPool.play(soundIds.get(res), 0.7f, 0.7f, 10, 0, 1);
    }

    public void playVoice(int res) {
        if(soundPool==null) {
            return;
        }

        if(!voiceEnabled)
            return;

        // Voice prompts play at full volume; the other settings match the effects.
        soundPool.play(soundIds.get(res), 1, 1, 10, 0, 1);
    }

    public void playClick() {
        if(soundPool==null) {
            return;
        }

        if(!effectsEnabled)
            return;

        // Always plays key 1, the camera click, at full volume.
        soundPool.play(soundIds.get(1), 1, 1, 10, 0, 1);
    }

    public void loadVoicePack(int pack) {
        if(soundPool==null) {
            return;
        }

        // A previously loaded pack is unloaded first, even when pack equals it, so choosing the
        // same pack again reloads all eleven clips.
        if(voicePack!=0) {
            soundPool.unload(soundIds.get(4));
            soundPool.unload(soundIds.get(5));
            soundPool.unload(soundIds.get(6));
            soundPool.unload(soundIds.get(7));
            soundPool.unload(soundIds.get(8));
            soundPool.unload(soundIds.get(9));
            soundPool.unload(soundIds.get(10));
            soundPool.unload(soundIds.get(11));
            soundPool.unload(soundIds.get(12));
            soundPool.unload(soundIds.get(13));
            soundPool.unload(soundIds.get(14));
        }

        int getStartIntoGpsId = 0;
        int landId = 0;
        int lowPowerWarnAiId = 0;
        int lowPowerWarnSeriousId = 0;
        int masterIWillFlyId = 0;
        int maxDistanceNotifyId = 0;
        int returnCancelId = 0;
        int returnStartId = 0;
        int sightLocationSystemOpenId = 0;
        int unlockId = 0;
        int willBeLandingId = 0;

        // Packs 1, 2 and 3 load the same eleven prompts in different voices. Any other value, 0
        // included, loads nothing and turns voice off.
        if(pack==2) { //Chinese yy
            getStartIntoGpsId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_get_start_into_gps, 1);
            landId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_land, 1);
            lowPowerWarnAiId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_low_power_warn_ai, 1);
            lowPowerWarnSeriousId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_low_power_warn_serious, 1);
            masterIWillFlyId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_master_i_will_fly, 1);
            maxDistanceNotifyId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_max_distance_notify, 1);
            returnCancelId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_return_cancel, 1);
            returnStartId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_return_start, 1);
            sightLocationSystemOpenId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_sight_location_system_open, 1);
            unlockId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_unlock, 1);
            willBeLandingId = soundPool.load(context.getApplicationContext(), R.raw.chinese_yy_will_be_landing, 1);

            voiceEnabled = true;
        } else if(pack==3) { //English
            getStartIntoGpsId = soundPool.load(context.getApplicationContext(), R.raw.en_get_start_into_gps, 1);
            landId = soundPool.load(context.getApplicationContext(), R.raw.en_land, 1);
            lowPowerWarnAiId = soundPool.load(context.getApplicationContext(), R.raw.en_low_power_warn_ai, 1);
            lowPowerWarnSeriousId = soundPool.load(context.getApplicationContext(), R.raw.en_low_power_warn_serious, 1);
            masterIWillFlyId = soundPool.load(context.getApplicationContext(), R.raw.en_master_i_will_fly, 1);
            maxDistanceNotifyId = soundPool.load(context.getApplicationContext(), R.raw.en_max_distance_notify, 1);
            returnCancelId = soundPool.load(context.getApplicationContext(), R.raw.en_return_cancel, 1);
            returnStartId = soundPool.load(context.getApplicationContext(), R.raw.en_return_start, 1);
            sightLocationSystemOpenId = soundPool.load(context.getApplicationContext(), R.raw.en_sight_location_system_open, 1);
            unlockId = soundPool.load(context.getApplicationContext(), R.raw.en_unlock, 1);
            willBeLandingId = soundPool.load(context.getApplicationContext(), R.raw.en_will_be_landing, 1);

            voiceEnabled = true;
        } else if(pack==1) { //Chinese
            getStartIntoGpsId = soundPool.load(context.getApplicationContext(), R.raw.chinese_get_start_into_gps, 1);
            landId = soundPool.load(context.getApplicationContext(), R.raw.chinese_land, 1);
            lowPowerWarnAiId = soundPool.load(context.getApplicationContext(), R.raw.chinese_low_power_warn_ai, 1);
            lowPowerWarnSeriousId = soundPool.load(context.getApplicationContext(), R.raw.chinese_low_power_warn_serious, 1);
            masterIWillFlyId = soundPool.load(context.getApplicationContext(), R.raw.chinese_master_i_will_fly, 1);
            maxDistanceNotifyId = soundPool.load(context.getApplicationContext(), R.raw.chinese_max_distance_notify, 1);
            returnCancelId = soundPool.load(context.getApplicationContext(), R.raw.chinese_return_cancel, 1);
            returnStartId = soundPool.load(context.getApplicationContext(), R.raw.chinese_return_start, 1);
            sightLocationSystemOpenId = soundPool.load(context.getApplicationContext(), R.raw.chinese_sight_location_system_open, 1);
            unlockId = soundPool.load(context.getApplicationContext(), R.raw.chinese_unlock, 1);
            willBeLandingId = soundPool.load(context.getApplicationContext(), R.raw.chinese_will_be_landing, 1);

            voiceEnabled = true;
        } else {
            voiceEnabled = false;
        }

        // Each branch loads willBeLandingId last, and it stays 0 when no branch ran, so it decides
        // whether keys 4 to 14 are replaced. Keys run from 4 for get_start_into_gps to 14 for
        // will_be_landing, in the order below. After a switch to no pack, the old unloaded ids
        // stay in the map, but voiceEnabled is false, so playVoice skips them.
        if(willBeLandingId!=0) {
            soundIds.put(4, getStartIntoGpsId);
            soundIds.put(5, landId);
            soundIds.put(6, lowPowerWarnAiId);
            soundIds.put(7, lowPowerWarnSeriousId);
            soundIds.put(8, masterIWillFlyId);
            soundIds.put(9, maxDistanceNotifyId);
            soundIds.put(10, returnCancelId);
            soundIds.put(11, returnStartId);
            soundIds.put(12, sightLocationSystemOpenId);
            soundIds.put(13, unlockId);
            soundIds.put(14, willBeLandingId);
        }

        // Any pack value is stored, not just 0 to 3: pack 5 leaves voice off, but the next call
        // still unloads keys 4 to 14 because voicePack is not 0.
        voicePack = pack;
    }
}
