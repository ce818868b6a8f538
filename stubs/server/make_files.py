#!/usr/bin/env python3
# Stand-in media for the content server (ContentServer): makes every file that data.json names
# under /files/ into stubs/server/files/, by extension:
#   .png  a small solid-colour placeholder (colour from the name; size from its use)
#   .wav  sample media for the player: RIFF PCM, 8000 Hz, 8-bit mono, a short tune repeated;
#         the duration is in the name (media_45s.wav = 45 s)
#   .html a tiny H5 game page
#   .apk  a sample game/app package: a ZIP whose AndroidManifest.xml is plain-text XML with the
#         package name that data.json gives for that file (gameLabel, or the update's package)
# Usage: python3 stubs/server/make_files.py   (run again after editing data.json)
import hashlib
import json
import math
import os
import random
import re
import struct
import wave
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")


def png(path, w, h, rgb):
    row = b"\x00" + bytes(rgb) * w
    raw = zlib.compress(row * h, zlib.Z_BEST_COMPRESSION)

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)))
        f.write(chunk(b"IDAT", raw))
        f.write(chunk(b"IEND", b""))


def png_size(name):
    if name.endswith("_bg.png"):
        return 1920, 1080
    if "_poster" in name:
        return 1280, 720
    if "_logo" in name:
        return 280, 400
    return 336, 239


def colour(name):
    d = hashlib.md5(name.encode()).digest()
    return [64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160]


def wav(path, seconds):
    rate = 8000
    notes = [262, 294, 330, 262, 330, 349, 392, 0]  # a short tune, a quarter of a second per step
    out = bytearray()
    for i in range(seconds * rate):
        f = notes[(i // (rate // 4)) % len(notes)]
        v = 0 if f == 0 else math.sin(2 * math.pi * f * i / rate) * 60
        out.append(128 + int(v))
    w = wave.open(path, "wb")
    w.setnchannels(1)
    w.setsampwidth(1)
    w.setframerate(rate)
    w.writeframes(bytes(out))
    w.close()


def html(path, title):
    with open(path, "w", encoding="utf-8") as f:
        f.write("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>%s</title></head>\n"
                "<body style=\"background:#8fd3ff;text-align:center\">\n<h1>%s</h1>\n"
                "<p id=\"score\">0</p>\n<button onclick=\"var s=document.getElementById('score');"
                "s.textContent=Number(s.textContent)+1\">GO</button>\n</body></html>\n" % (title, title))


def apk(path, package, label, version_code, data_size):
    manifest = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                "    package=\"%s\" android:versionCode=\"%d\" android:versionName=\"%d.0\">\n"
                "    <application android:label=\"%s\">\n"
                "        <activity android:name=\".MainActivity\">\n"
                "            <intent-filter>\n"
                "                <action android:name=\"android.intent.action.MAIN\" />\n"
                "                <category android:name=\"android.intent.category.LAUNCHER\" />\n"
                "            </intent-filter>\n"
                "        </activity>\n"
                "    </application>\n"
                "</manifest>\n") % (package, version_code, version_code, label)
    rnd = random.Random(package)
    with zipfile.ZipFile(path, "w") as z:
        z.writestr("AndroidManifest.xml", manifest, zipfile.ZIP_DEFLATED)
        if data_size:
            z.writestr("assets/game.dat", bytes(rnd.getrandbits(8) for _ in range(data_size)), zipfile.ZIP_STORED)


def main():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        text = f.read()
    data = json.loads(text)
    os.makedirs(FILES, exist_ok=True)
    packages = {}
    for g in data.get("games", []):
        if g.get("url", "").endswith(".apk"):
            packages[os.path.basename(g["url"])] = (g["gameLabel"], g["name"], 1, 1200 * 1024)
    for u in data.get("updates", []):
        packages[os.path.basename(u["app_url"])] = (u["package"], u["package"], u["version_code"], 0)
    titles = {os.path.basename(g["url"]): g["name"] for g in data.get("games", [])}
    for name in sorted(set(re.findall(r'"/files/([^"]+)"', text))):
        path = os.path.join(FILES, name)
        if name.endswith(".png"):
            w, h = png_size(name)
            png(path, w, h, colour(name))
        elif name.endswith(".wav"):
            wav(path, int(re.search(r"(\d+)s\.wav$", name).group(1)))
        elif name.endswith(".html"):
            html(path, titles.get(name, name))
        elif name.endswith(".apk"):
            package, label, version_code, data_size = packages[name]
            apk(path, package, label, version_code, data_size)
        else:
            raise SystemExit("no rule for " + name)
        print("%-28s %8d bytes" % (name, os.path.getsize(path)))


if __name__ == "__main__":
    main()
