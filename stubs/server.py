#!/usr/bin/env python3
"""Stand-in for the company's server, which can't be had here: a small working replacement.

Answers the app's two posts from the JSON posted, in the replies the app reads
(Docctrl, Errnum, Errmsg, Ordernum, Resmsg), and keeps what it records in memory:
  postinfo.php  a pickup (clsQrParse's JSON): RPOSTINFO, or EPOSTINFO (610: already picked up)
  addnote.php   a note (clsQrNotes' JSON): RADDNOTE, or EADDNOTE
Anything that isn't the expected document gets ESYNTAXERROR.

Start: python3 stubs/server.py [port]   (default 8000, on localhost, as app_posturl says)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

PICKUPS = {}  # order number -> posted pickup
NOTES = []    # posted notes


def reply(ctl, order="", errnum=0, errmsg="", resmsg=""):
    return {"Docctrl": ctl, "Errnum": errnum, "Errmsg": errmsg, "Ordernum": order, "Resmsg": resmsg}


def post_info(doc):
    if doc.get("Docctrl") != "QRPICKUP":
        return reply("ESYNTAXERROR", errnum=98, errmsg="Not a pickup document")
    order = doc.get("Ordernum", "")
    if not order:
        return reply("EPOSTINFO", errnum=601, errmsg="No order number")
    serials = doc.get("Serials") or []
    waiting = [s.get("Serial", "") for s in serials if s.get("Confirm", -1) < 0]
    if not serials or waiting:
        return reply("EPOSTINFO", order, 602, "Boxes not confirmed: " + ", ".join(waiting))
    if order in PICKUPS:
        return reply("EPOSTINFO", order, 610, "Order already picked up")
    PICKUPS[order] = doc
    return reply("RPOSTINFO", order, resmsg="Picked up %d boxes by %s" % (len(serials), doc.get("Userid", "")))


def add_note(doc):
    if doc.get("Docctrl") != "QRNOTE":
        return reply("ESYNTAXERROR", errnum=98, errmsg="Not a note document")
    order = doc.get("Ordernum", "")
    if not order or not str(doc.get("Notes", "")).strip():
        return reply("EADDNOTE", order, 701, "A note needs an order number and its text")
    NOTES.append({k: doc.get(k) for k in ("Userid", "Ordernum", "Notes", "Sendemail")})
    return reply("RADDNOTE", order, resmsg="Note added")


ROUTES = {"/postinfo.php": post_info, "/addnote.php": add_note}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path.split("?")[0])
        if route is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            doc = json.loads(body.decode("utf-8"))
            if not isinstance(doc, dict):
                raise ValueError
            answer = route(doc)
        except ValueError:
            answer = reply("ESYNTAXERROR", errnum=98, errmsg="Not a JSON object")
        data = json.dumps(answer).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    HTTPServer(("localhost", port), Handler).serve_forever()
