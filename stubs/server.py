#!/usr/bin/env python3
"""Stand-in for the radio station's servers, used because the real ones can't
be reached here: app config, stream mounts, now/last song feeds, news/category
API (rss + WordPress-like), programs/podcasts, artwork images and the endless
live audio stream (WAV with ICY metadata).

Every answer is computed from the files in data/ (filtering, paging, lookups,
the clock), but the live video: its page and .m3u8 are a plain stand-in (no
video is streamed here). All host names in ./hosts point at this one server; routing is by
path + query only. Python 3 standard library only.

    python3 server.py [--port 80] [--host 0.0.0.0]
"""
import argparse, errno, hashlib, html, json, math, os, struct, sys, time, zlib
from array import array
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
D = {n: json.load(open(os.path.join(DATA, n + ".json"), encoding="utf-8"))
     for n in ("config", "mounts", "playlist", "categories", "posts", "programs", "podcasts")}
IMG = "http://vivo.infinita.cl/player/a/"
SITE = "http://www.infinita.cl/web/"
AUDIO = "http://media.example/audio/"
SIZES = {"full": (800, 450), "medium": (300, 169), "thumbnail": (150, 150), "featured-image": (640, 360)}
CAT_TITLES = {c["slug"]: c["title"] for c in D["categories"]}
POSTS = sorted(D["posts"], key=lambda p: (p["date"][:10], p["id"]), reverse=True)  # newest first
RATE, METAINT = 8000, 8000  # 8 kHz mono 16-bit -> 16000 bytes/s


# ---------------------------------------------------------------- clock / playlist
def playing(now=None):
    """(index, start_epoch) of the playlist song playing at `now`."""
    now = int(time.time() if now is None else now)
    songs = D["playlist"]
    pos = now % sum(s["duration"] for s in songs)
    for i, s in enumerate(songs):
        if pos < s["duration"]:
            return i, now - pos
        pos -= s["duration"]


def art(s, suffix=""):
    return IMG + s["art"] + suffix + ".png"


def now_item():
    i, start = playing()
    s = D["playlist"][i]
    votes = (s["id"] * 7) % 50
    return {"id": s["id"], "song": s["title"], "artist": s["artist"], "album": s["album"],
            "duration": s["duration"], "anr": art(s, "-a500"), "aor": art(s, "-a300"),
            "ath": art(s, "-a100"), "snr": art(s, "-s500"), "sor": art(s, "-s300"),
            "sth": art(s, "-s100"), "lyric": "", "votes": votes, "sumvotes": votes * 4,
            "serial": start}


def last_items(n=10):
    songs = D["playlist"]
    i, start = playing()
    out = []
    for _ in range(n):
        i = (i - 1) % len(songs)
        s = songs[i]
        start -= s["duration"]
        out.append({"ti": time.strftime("%H:%M", time.localtime(start)),
                    "song": "%s| %s" % (s["artist"], s["title"]),
                    "imgsong": art(s, "-s300"), "album": s["album"]})
    return out


def jsonp(name, obj):  # the app strips every ")" -> never leave one inside a value
    return name + "(" + json.dumps(obj, ensure_ascii=False).replace(")", "") + ")"


# ---------------------------------------------------------------- posts
def thumbs(base):
    return {k: {"url": "%s-%s.png" % (base, k), "width": w, "height": h} for k, (w, h) in SIZES.items()}


def post_url(p):
    return "%s%s/%s/" % (SITE, p["sec"], p["slug"])


def full_post(p):
    imgs = thumbs(IMG + "post-%d" % p["id"])
    first = p["text"].split(". ")[0].rstrip(".")
    o = {"id": p["id"], "title": p["title"], "date": p["date"],
         "content": "<p>%s</p>\n<p>Escuche mas en Radio %s.</p>" % (p["text"], D["config"]["radio_name"]),
         "excerpt": "<p>%s.</p>" % first, "url": post_url(p), "thumbnail": imgs["thumbnail"]["url"],
         "thumbnail_images": imgs,
         "attachments": [{"url": AUDIO + p["audio"], "mime_type": "audio/mpeg"}] if p.get("audio") else [],
         "categories": [{"slug": c, "title": CAT_TITLES.get(c, c.upper())} for c in p["cats"]]}
    if p.get("rudo_key"):
        o["rudo_key"] = p["rudo_key"]
    if p.get("image") is False:  # a post without a featured image
        del o["thumbnail"], o["thumbnail_images"]
    return o


def find_post(pid):
    return next((p for p in POSTS if str(p["id"]) == str(pid)), None)


def one_post(pid):
    p = find_post(pid)
    if p is None:
        return 404, {"status": "error", "error": "Not found."}
    return 200, {"status": "ok", "post": full_post(p)}


def in_section(p, sec):
    sec = sec.rstrip("s")  # "concurso" == "concursos"
    return p["sec"].rstrip("s") == sec or any(c.rstrip("s") == sec for c in p["cats"])


def qint(q, k, default):
    try:
        return int(q.get(k, [default])[0])
    except ValueError:
        return default


def wp_posts(q, sel):
    count, page = max(1, qint(q, "count", 10)), max(1, qint(q, "page", 1))
    posts = [full_post(p) for p in POSTS if sel(p)][(page - 1) * count:page * count]
    return 200, {"status": "ok", "count": len(posts), "posts": posts}


# ---------------------------------------------------------------- programs / podcasts
def program(key):
    return next((p for p in D["programs"] if key in (p["slug"], str(p["id"]))), None)


def podcasts(key):
    prog = program(key)
    out = []
    for n, c in enumerate(D["podcasts"]):
        if prog and c["program"] == prog["slug"]:
            name = "pod-%s-%d" % (prog["slug"], n)
            out.append({"title": c["title"], "date": c["date"], "thumbnail_images": thumbs(IMG + name),
                        "attachments": [{"url": AUDIO + name + ".wav", "mime_type": "audio/mpeg"}]})
    return sorted(out, key=lambda x: x["date"], reverse=True)


# ---------------------------------------------------------------- media
def png(key):
    r, g, b = hashlib.md5(key.encode()).digest()[:3]
    w = h = 32
    raw = (b"\x00" + bytes((r, g, b)) * w) * h
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def wav_header(data_len=0xFFFFFFFF):
    riff = 0xFFFFFFFF if data_len == 0xFFFFFFFF else data_len + 36
    return (b"RIFF" + struct.pack("<I", riff) + b"WAVEfmt " +
            struct.pack("<IHHIIHH", 16, 1, 1, RATE, RATE * 2, 2, 16) + b"data" + struct.pack("<I", data_len))


def tone(key, amp=2000):
    """One second of a sine tone (integer Hz -> loops seamlessly), pitch from key."""
    hz = 220 + (zlib.crc32(key.encode()) % 8) * 55
    a = array("h", (int(amp * math.sin(2 * math.pi * hz * n / RATE)) for n in range(RATE)))
    if sys.byteorder == "big":
        a.byteswap()
    return a.tobytes()


def icy_title():
    s = D["playlist"][playing()[0]]
    return "%s|%s|%s.png" % (s["title"], s["artist"], s["art"])


def mount_for(path):
    for m in D["mounts"]:
        if m["name"] != "VIDEO" and urlsplit(m["url"]).path.rstrip("/") == path.rstrip("/"):
            return m


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"
    server_version = "StationStub/1.0"

    def log_message(self, fmt, *args):  # quiet: the app's logs are what matter
        pass

    def send(self, code, body, ctype):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, obj):
        self.send(code, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def do_GET(self):
        u = urlsplit(self.path)
        path, q = u.path or "/", parse_qs(u.query)
        j = q.get("json", [""])[0]
        parts = [x for x in path.split("/") if x]
        low = path.lower()
        try:
            r = self.route(path, parts, low, q, j)
        except (BrokenPipeError, ConnectionResetError):
            return
        if r is not None:
            self.send_json(*r)

    def route(self, path, parts, low, q, j):
        if parts[:1] == ["infinita"]:                                     # 1 app config
            cfg = dict(D["config"])
            cfg.setdefault("live_audio", next(m["url"] for m in D["mounts"] if m["status"]))
            return 200, [cfg]
        if path == "/app_api/infinita/infinita.json":                     # 2 mounts
            return 200, {"mounts": [{k: m[k] for k in ("name", "url", "status")} for m in D["mounts"]]}
        if path == "/json/now.json":                                      # 3 now playing
            return self.send(200, jsonp("now", {"items": [now_item()]}), "application/json; charset=utf-8")
        if path == "/json/last.json":                                     # 4 last played
            return self.send(200, jsonp("last", {"items": last_items()}), "application/json; charset=utf-8")
        if parts[:1] == ["rss"] and j:                                    # 5-7 rss json API
            if j == "category":
                return 200, {"categories": D["categories"]}
            if j == "category_post":
                cat, page = q.get("categoria", [""])[0], max(0, qint(q, "page", 0))
                posts = [full_post(p) for p in POSTS if cat in p["cats"]]
                return 200, {"posts": posts[page * 10:page * 10 + 10]}
            if j == "post":
                return one_post(q.get("idPost", [""])[0])
        if parts[:2] == ["app", "api"] and j:                             # 7 base_api
            if j == "get_post":
                return one_post(q.get("id", [""])[0])
            if j == "get_posts":
                cat = q.get("category_slug", [""])[0]
                return wp_posts(q, lambda p: not cat or cat in p["cats"])
        if parts[:1] == ["web"] and len(parts) >= 2:                      # 8 sections
            if j == "get_posts":
                return wp_posts(q, lambda p: in_section(p, parts[1]))
            if j == "get_post":
                return one_post(q.get("id", [""])[0])
            p = next((p for p in POSTS if urlsplit(post_url(p)).path == path.rstrip("/") + "/"), None)
            if p and not j:
                fp = full_post(p)
                return self.send(200, "<!doctype html><html><head><meta charset='utf-8'><title>%s</title>"
                                 "</head><body><h1>%s</h1><p><small>%s</small></p>%s</body></html>"
                                 % (html.escape(fp["title"]), html.escape(fp["title"]), fp["date"],
                                    fp["content"]), "text/html; charset=utf-8")
        if path == "/get-programas.php":                                  # 10 programs
            return 200, [{k: p[k] for k in ("id", "title", "image")} for p in D["programs"]]
        if parts[:1] == ["podcast"] and len(parts) >= 2:                  # 11 podcasts
            posts = podcasts(parts[1])
            return 200, {"status": "ok", "count": len(posts), "posts": posts}
        if low.endswith((".png", ".jpg", ".jpeg")) or low.startswith(("/player/a/", "/img/")):  # 12
            return self.send(200, png(path), "image/png")
        m = mount_for(path)
        if m:                                                             # 9 live audio
            return self.stream(m)
        if low.endswith((".wav", ".mp3")):                                # 13 finite audio
            pcm = tone(path)[:RATE * 2] * 2  # 2 seconds
            return self.send(200, wav_header(len(pcm)) + pcm, "audio/wav")
        if low.endswith(".m3u8"):                                         # 9 video placeholder
            return self.send(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl")
        if path.rstrip("/") == "/v2/live/tv":
            return self.send(200, "<!doctype html><html><body><h1>Live video</h1>"
                             "<p>Not available in this environment.</p></body></html>", "text/html; charset=utf-8")
        return 404, {"status": "error", "error": "Not found.", "path": path}  # 14

    def stream(self, m):
        icy = self.headers.get("Icy-MetaData", "").strip() == "1"
        self.send_response(200)
        self.send_header("Content-Type", "audio/wav")
        self.send_header("icy-name", m["name"])
        self.send_header("Cache-Control", "no-cache")
        self.send_header("Connection", "close")
        if icy:
            self.send_header("icy-metaint", str(METAINT))
        self.end_headers()
        sec, state = tone(m["name"]), {"n": 0, "last": None}

        def out(data):  # write audio, inserting ICY metadata every METAINT bytes
            if not icy:
                return self.wfile.write(data)
            while data:
                k = min(len(data), METAINT - state["n"])
                self.wfile.write(data[:k])
                data, state["n"] = data[k:], state["n"] + k
                if state["n"] == METAINT:
                    state["n"], title = 0, icy_title()
                    if title != state["last"]:
                        meta = ("StreamTitle='%s';" % title.replace("'", "")).encode("utf-8")
                        blocks = (len(meta) + 15) // 16
                        self.wfile.write(bytes([blocks]) + meta.ljust(blocks * 16, b"\0"))
                        state["last"] = title
                    else:
                        self.wfile.write(b"\0")

        try:
            out(wav_header() + sec)  # first second immediately
            t0, sent, off, chunk = time.time(), 1.0, 0, RATE // 2  # 0.25 s = 4000 bytes
            while True:
                out(sec[off:off + chunk])
                self.wfile.flush()
                off, sent = (off + chunk) % len(sec), sent + 0.25
                delay = t0 + sent - 1.0 - time.time()
                if delay > 0:
                    time.sleep(delay)
        except (BrokenPipeError, ConnectionResetError, ConnectionAbortedError, TimeoutError):
            pass


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=80)
    ap.add_argument("--host", default="0.0.0.0", help="0.0.0.0 (all interfaces) or 127.0.0.1")
    a = ap.parse_args()
    try:
        srv = ThreadingHTTPServer((a.host, a.port), Handler)
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            print("port %d already in use - another copy is serving; exiting" % a.port)
            return 0
        raise
    print("station stub serving on %s:%d" % (a.host, a.port), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
