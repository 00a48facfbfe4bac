package my.dalvoto.mysolat;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays a sound that sits next to this class on the classpath. run() only starts the sound and
 * returns while it plays.
 */
public class ThreadPlaySound extends Thread {

    private String strSoundFileName;
    private volatile Clip clip = null;

    public ThreadPlaySound(String strSoundFileName) {
        this.strSoundFileName = strSoundFileName;
    }

    @Override
    public void run() {

        try {
            clip = AudioSystem.getClip();
            // The sound device is released once the sound ends or is stopped, so the next athan
            // can open it again.
            clip.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        event.getLine().close();
                    }
                }
            });
            clip.open(AudioSystem.getAudioInputStream(ThreadPlaySound.class.getResource(strSoundFileName)));
            clip.start();
        } catch (Exception ex) {
            Logger.getLogger(ThreadPlaySound.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void stopCurrentAthan() {

        if (clip != null) {
            clip.stop();
        }
    }
}
