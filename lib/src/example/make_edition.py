# Writes resources/edition, the key/size table PayCanvas reads:
# int header, short count, count x {edition, confirmKey, cancelKey, upKey, downKey, width, height} (shorts).
# Edition 1: MicroEmulator's default device (soft keys -6/-7, up -1, down -2, size of the canvas).
import struct
rows = [(1, -6, -7, -1, -2, 0, 0), (2, -6, -7, -1, -2, 176, 208)]
with open('resources/edition', 'wb') as f:
    f.write(struct.pack('>ih', 0, len(rows)))
    for r in rows:
        f.write(struct.pack('>7h', *r))
