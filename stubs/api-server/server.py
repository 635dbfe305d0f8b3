#!/usr/bin/env python3
"""Stand-in for the app's API server: the POSTs to TypoGraphy.API_URL (form field `data`, JSON with
`action`: getMessage, getBackgrounds, getStickerGroups) answered from a data folder read on each
request, and the image files of that folder served over GET.

Usage: python3 stubs/api-server/server.py [--port 8765] [--data stubs/api-server/data]
Data folder: messages.json (a list of messages), backgrounds/*.png, stickers/<group>/*.png
(a group's title: its title.txt, else the folder name)."""
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote

IMAGES = ('.png', '.jpg', '.jpeg', '.gif', '.webp')


def images(folder):
    return sorted(f for f in os.listdir(folder) if f.lower().endswith(IMAGES)) if os.path.isdir(folder) else []


class Handler(BaseHTTPRequestHandler):
    def url(self, *parts):
        return 'http://%s/%s' % (self.headers.get('Host'), '/'.join(quote(p) for p in parts))

    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8'))
        try:
            req = json.loads(form['data'][0])
        except (KeyError, ValueError):
            req = {}
        data = self.server.data
        action = req.get('action')
        if action == 'getMessage':
            path = os.path.join(data, 'messages.json')
            messages = json.load(open(path, encoding='utf-8')) if os.path.isfile(path) else []
            offset = int(req.get('offset', 0))
            out = {'status': True, 'data': messages[offset:offset + int(req.get('limit', len(messages)))]}
        elif action == 'getBackgrounds':
            out = {'status': True, 'data': [{'id': i + 1, 'image_url': self.url('backgrounds', f)}
                                            for i, f in enumerate(images(os.path.join(data, 'backgrounds')))]}
        elif action == 'getStickerGroups':
            root = os.path.join(data, 'stickers')
            groups = []
            for g in sorted(os.listdir(root)) if os.path.isdir(root) else []:
                folder = os.path.join(root, g)
                if not os.path.isdir(folder):
                    continue
                title = os.path.join(folder, 'title.txt')
                groups.append({'id': len(groups) + 1,
                               'title': open(title, encoding='utf-8').read().strip() if os.path.isfile(title) else g,
                               'stickers': [{'id': i + 1, 'image_url': self.url('stickers', g, f)}
                                            for i, f in enumerate(images(folder))]})
            out = {'status': True, 'data': groups}
        else:
            out = {'status': False}
        self.answer(200, json.dumps(out, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        root = os.path.realpath(self.server.data)
        path = os.path.realpath(os.path.join(root, unquote(self.path.split('?')[0]).lstrip('/')))
        if path.startswith(root + os.sep) and os.path.isfile(path) and path.lower().endswith(IMAGES):
            with open(path, 'rb') as f:
                self.answer(200, f.read(), 'image/' + path.rsplit('.', 1)[1].lower().replace('jpg', 'jpeg'))
        else:
            self.answer(404, b'not found', 'text/plain')


if __name__ == '__main__':
    p = argparse.ArgumentParser(description='Stand-in for the app\'s API server')
    p.add_argument('--port', type=int, default=8765)
    p.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data'))
    a = p.parse_args()
    server = ThreadingHTTPServer(('localhost', a.port), Handler)
    server.data = a.data
    print('listening on http://localhost:%d/api, data %s' % (a.port, a.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)
