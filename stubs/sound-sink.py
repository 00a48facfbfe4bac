# Stand-in for a sound card's speaker: stubs/asound.conf pipes what is played into this script,
# which takes it at the rate that the WAV header names, as a real device does, so the player waits
# while the sound plays. What it takes is kept in /tmp/mysolat-sound.wav.
import struct, sys, time

played = sys.stdin.buffer
header = played.read(44)
byte_rate = struct.unpack("<I", header[28:32])[0]
with open("/tmp/mysolat-sound.wav", "wb") as out:
    out.write(header)
    start, total = time.time(), 0
    while data := played.read1(4096):
        out.write(data)
        out.flush()
        total += len(data)
        time.sleep(max(0.0, start + total / byte_rate - time.time()))
