#!/usr/bin/env python3
"""Stand-in for the car wash's backend (BuildConfig.API_BASE names a server that can't be had here).

Serves the calls of the app's API on in-memory state, Python 3 standard library only:
    python3 stubs/backend.py --port 0      (port 0 picks a free one and prints it as the first line)
then point the app at it with the Java system property api.base=http://127.0.0.1:PORT/carwash/api/v1.
Every answer is computed from what was sent before. A plan request stays unpaid until a test's own
call POST /test/approve {email} approves it; GET /test/push-token?email= reads the token a user sent.
"""
import argparse
import base64
import datetime as dt
import hashlib
import json
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PREFIX = "/carwash/api/v1"
SERVICES = [
    {"id": 1, "name": "Lavado sencillo", "duration_min": 30, "price": 6.0},
    {"id": 2, "name": "Lavado completo", "duration_min": 60, "price": 10.0},
    {"id": 3, "name": "Lavado premium", "duration_min": 90, "price": 15.5},
]
BRANDS = {1: ("Toyota", ["Corolla", "Hilux", "Fortuner"]), 2: ("Chevrolet", ["Aveo", "Spark", "Silverado"]),
          3: ("Ford", ["Fiesta", "Explorer", "F-150"])}
MODELS = {b * 10 + i + 1: (b, m) for b, (_, ms) in BRANDS.items() for i, m in enumerate(ms)}
PLANS = [
    {"id": 1, "name": "Plan Básico", "price": 20.0, "washes_week": 1},
    {"id": 2, "name": "Plan Plus", "price": 35.0, "washes_week": 3},
]
TYPE_LABELS = {"auto": "Auto", "camioneta": "Camioneta mediana", "camioneta_grande": "Camioneta grande",
               "camioneta_xl": "Camioneta XL"}


class Fail(Exception):
    def __init__(self, status, error):
        super().__init__(error)
        self.status, self.error = status, error


class Shop:
    def __init__(self, opts):
        self.o = opts
        self.lock = threading.Lock()
        self.users = {}          # email -> user
        self.tokens = {}         # session token -> email
        self.vehicles = []
        self.appts = []
        self.ids = {"vehicle": 0, "appt": 0, "affiliate": 1000}

    # --- time -------------------------------------------------------------------------------
    def now(self):
        return dt.datetime.now(dt.timezone.utc).replace(microsecond=0)

    def local(self, t):
        return t + dt.timedelta(hours=self.o.utc_offset)

    def slot_of(self, t):
        """Start (UTC) of the slot that holds t, or None outside opening hours."""
        loc = self.local(t)
        mins = loc.hour * 60 + loc.minute - self.o.open * 60
        if mins < 0 or loc.hour * 60 + loc.minute >= self.o.close * 60:
            return None
        start = loc.replace(hour=0, minute=0, second=0) + dt.timedelta(minutes=self.o.open * 60 + mins - mins % self.o.slot)
        return start - dt.timedelta(hours=self.o.utc_offset)

    def label(self, t):
        loc, today = self.local(t), self.local(self.now()).date()
        day = {0: "Hoy", 1: "Mañana"}.get((loc.date() - today).days, loc.strftime("%d/%m"))
        return f"{day} {loc:%H:%M}"

    def taken(self, slot):
        return sum(1 for a in self.appts if a["slot"] == slot and self.state(a) != "cancelled")

    # --- users --------------------------------------------------------------------------------
    def user(self, headers):
        m = re.match(r"Bearer (\S+)", headers.get("Authorization") or "")
        email = self.tokens.get(m.group(1)) if m else None
        if email is None:
            raise Fail(401, "Tu sesión expiró. Vuelve a entrar.")
        return self.users[email]

    def new_session(self, email):
        token = secrets.token_hex(16)
        self.tokens[token] = email
        return {"token": token}

    @staticmethod
    def hash(password, salt):
        return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100_000)

    def add_user(self, email, name, password=None):
        salt = secrets.token_bytes(16)
        self.users[email] = {"email": email, "name": name, "salt": salt, "phone": None, "push_token": None,
                             "pw": self.hash(password, salt) if password is not None else None,
                             "code": None, "sub": None, "pending": None, "affiliate": None}

    # --- appointments ---------------------------------------------------------------------------
    def service(self, sid):
        return next((s for s in SERVICES if s["id"] == sid), None)

    def state(self, a):
        """An appointment whose time has passed is done, unless it was cancelled."""
        end = a["start"] + dt.timedelta(minutes=self.service(a["service_id"])["duration_min"])
        return a["state"] if a["state"] == "cancelled" or end > self.now() else "done"

    def mine(self, u, aid):
        a = next((a for a in self.appts if a["id"] == aid and a["owner"] == u["email"]), None)
        if a is None:
            raise Fail(404, "No encontramos esa cita.")
        return a

    def upcoming(self, u):
        return [a for a in self.appts if a["owner"] == u["email"] and self.state(a) not in ("done", "cancelled")]

    def vehicle(self, u, vid):
        v = next((v for v in self.vehicles if v["id"] == vid and v["owner"] == u["email"]), None)
        if v is None:
            raise Fail(404, "No encontramos ese vehículo.")
        return v

    def book(self, u, body, start, slot):
        v = self.vehicle(u, int(body.get("vehicle_id") or 0))
        svc = self.service(int(body.get("service_id") or 0)) or SERVICES[0]
        self.ids["appt"] += 1
        self.appts.append({"id": self.ids["appt"], "owner": u["email"], "vehicle": v, "service_id": svc["id"],
                           "start": start, "slot": slot, "state": "confirmed"})
        return {"appointment_name": f"{svc['name']} · {self.label(start)}"}

    def walkin(self):
        """(room now, reason when none)."""
        slot = self.slot_of(self.now())
        if slot is None:
            return False, f"Cerrado ahora · abrimos a las {self.o.open:02d}:00"
        if self.taken(slot) >= self.o.bays:
            return False, "Sin cupo ahora · todos los puestos están ocupados"
        return True, ""

    # --- plans ------------------------------------------------------------------------------------
    def active_sub(self, u):
        s = u["sub"]
        return s if s and s["expires"] >= self.local(self.now()).date() else None

    def washes_left(self, u, sub):
        loc = self.local(self.now())
        monday = (loc - dt.timedelta(days=loc.weekday())).date()
        used = sum(1 for a in self.appts if a["owner"] == u["email"] and self.state(a) != "cancelled"
                   and self.local(a["start"]).date() >= monday)
        return max(0, sub["plan"]["washes_week"] - used)

    def subscription(self, u):
        sub = self.active_sub(u)
        vehs = [v for v in self.vehicles if v["owner"] == u["email"]]
        return {
            "subscription": sub and {"plan": sub["plan"]["name"], "plate": vehs[0]["license_plate"] if vehs else "",
                                     "affiliate": u["affiliate"], "expires": sub["expires"].isoformat(),
                                     "washes_left": self.washes_left(u, sub)},
            "pending": u["pending"] and {"plan": u["pending"]["name"]},
            "plans": PLANS,
            "payment": {"bank": self.o.pay_bank, "phone": self.o.pay_phone, "id": self.o.pay_id},
        }

    # --- the calls ----------------------------------------------------------------------------------
    def handle(self, method, path, query, body, headers):
        for m, pattern, auth, fn in ROUTES:
            match = re.fullmatch(pattern, path)
            if m == method and match:
                u = self.user(headers) if auth else None
                return fn(self, u, body, query, *match.groups())
        raise Fail(404, "No existe esa ruta.")


def register(shop, _, b, q):
    email, password = (b.get("email") or "").strip().lower(), b.get("password") or ""
    if not email or not password:
        raise Fail(400, "Escribe tu correo y contraseña.")
    if len(password) < 8:
        raise Fail(400, "La contraseña debe tener al menos 8 caracteres.")
    if email in shop.users:
        raise Fail(409, "Ese correo ya tiene una cuenta.")
    shop.add_user(email, (b.get("name") or "").strip() or email.split("@")[0], password)
    return shop.new_session(email)


def login(shop, _, b, q):
    u = shop.users.get((b.get("email") or "").strip().lower())
    if u is None or u["pw"] is None or not secrets.compare_digest(u["pw"], shop.hash(b.get("password") or "", u["salt"])):
        raise Fail(401, "Correo o contraseña incorrectos.")
    return shop.new_session(u["email"])


def google(shop, _, b, q):
    # Google's signature can't be checked here: the e-mail of the JWT's payload is taken as given.
    try:
        part = (b.get("id_token") or "").split(".")[1]
        claims = json.loads(base64.urlsafe_b64decode(part + "=" * (-len(part) % 4)))
        email = (claims.get("email") or "").strip().lower()
    except (IndexError, ValueError, AttributeError):
        email = ""
    if not email:
        raise Fail(401, "Google no confirmó tu correo.")
    if email not in shop.users:
        shop.add_user(email, claims.get("name") or email.split("@")[0])
    return shop.new_session(email)


def home(shop, u, b, q):
    vehs = [v for v in shop.vehicles if v["owner"] == u["email"]]
    room, reason = shop.walkin()
    sub = shop.active_sub(u)
    nxt = min(shop.upcoming(u), key=lambda a: a["start"], default=None)
    return {
        "me": {"name": u["name"], "email": u["email"]},
        "walkin_available": room, "walkin_reason": reason,
        "vehicle": vehs[0] if vehs else None,
        "service": SERVICES[0] if vehs else None,
        "washes_left_week": shop.washes_left(u, sub) if sub else None,
        "next_appointment": nxt and f"{shop.service(nxt['service_id'])['name']} · {shop.label(nxt['start'])}",
    }


def me(shop, u, b, q):
    return {"name": u["name"], "email": u["email"]}


def list_vehicles(shop, u, b, q):
    return {"vehicles": [v for v in shop.vehicles if v["owner"] == u["email"]]}


def add_vehicle(shop, u, b, q):
    plate = (b.get("license_plate") or "").strip().upper()
    if not plate:
        raise Fail(400, "Escribe la placa.")
    if any(v["license_plate"] == plate for v in shop.vehicles):
        raise Fail(409, "Esa placa ya está registrada.")
    brand = BRANDS.get(int(b.get("brand_id") or 0), ("", []))[0]
    model = MODELS.get(int(b.get("model_id") or 0), (0, ""))[1]
    vtype = b.get("vehicle_type") or "auto"
    shop.ids["vehicle"] += 1
    v = {"id": shop.ids["vehicle"], "owner": u["email"], "license_plate": plate, "vehicle_type": vtype,
         "usage_type": b.get("usage_type") or "particular", "brand": brand, "model": model,
         "color": b.get("color") or "", "title": f"{brand} {model}".strip() or TYPE_LABELS.get(vtype, vtype)}
    shop.vehicles.append(v)
    return {"vehicle": v}


def availability(shop, u, b, q):
    days = min(int(q.get("days", ["1"])[0]), 14)
    now, out = shop.now(), []
    day0 = shop.local(now).replace(hour=0, minute=0, second=0) - dt.timedelta(hours=shop.o.utc_offset)
    for d in range(days):
        for m in range(shop.o.open * 60, shop.o.close * 60, shop.o.slot):
            start = day0 + dt.timedelta(days=d, minutes=m)
            free = shop.o.bays - shop.taken(start)
            if start > now and free > 0:
                out.append({"cuando": shop.label(start), "cupos": free, "inicio_utc": start.strftime("%Y-%m-%dT%H:%M:%SZ")})
    return {"windows": out}


def book(shop, u, b, q):
    try:
        start = dt.datetime.strptime(b.get("start_utc") or "", "%Y-%m-%dT%H:%M:%SZ").replace(tzinfo=dt.timezone.utc)
    except ValueError:
        raise Fail(400, "Horario inválido.")
    if start <= shop.now() or shop.slot_of(start) != start:
        raise Fail(409, "Ese horario ya pasó o no está disponible.")
    if shop.taken(start) >= shop.o.bays:
        raise Fail(409, "Ese horario se llenó. Elige otro.")
    return shop.book(u, b, start, start)


def book_now(shop, u, b, q):
    room, reason = shop.walkin()
    if not room:
        raise Fail(409, reason)
    if b.get("replace"):
        for a in shop.upcoming(u):
            if a["state"] != "in_progress":
                a["state"] = "cancelled"
    now = shop.now()
    return shop.book(u, b, now, shop.slot_of(now))


def appointments(shop, u, b, q):
    return {
        "local": {"lat": shop.o.lat, "lng": shop.o.lng, "radius_m": shop.o.radius},
        "appointments": [{"id": a["id"], "service": shop.service(a["service_id"])["name"],
                          "plate": a["vehicle"]["license_plate"], "start": f"{shop.local(a['start']):%Y-%m-%d %H:%M}",
                          "state": shop.state(a)} for a in sorted(shop.upcoming(u), key=lambda a: a["start"])],
    }


def arrived(shop, u, b, q, aid):
    a = shop.mine(u, int(aid))
    if shop.state(a) in ("done", "cancelled"):
        raise Fail(409, "Esa cita ya terminó.")
    a["state"] = "in_progress"  # the staff takes the vehicle in
    return {"ok": True}


def cancel(shop, u, b, q, aid):
    a = shop.mine(u, int(aid))
    state = shop.state(a)
    if state == "in_progress":
        raise Fail(409, "Tu vehículo ya está en proceso; no se puede cancelar.")
    if state in ("done", "cancelled"):
        raise Fail(409, "Esa cita ya terminó.")
    a["state"] = "cancelled"
    return {"ok": True}


def history(shop, u, b, q):
    done = [a for a in shop.appts if a["owner"] == u["email"] and shop.state(a) in ("done", "cancelled")]
    return {"history": [{"service": shop.service(a["service_id"])["name"], "plate": a["vehicle"]["license_plate"],
                         "start": f"{shop.local(a['start']):%Y-%m-%d %H:%M}"}
                        for a in sorted(done, key=lambda a: a["start"], reverse=True)]}


def phone_start(shop, u, b, q):
    phone = re.sub(r"\D", "", b.get("phone") or "")
    if len(phone) < 10:
        raise Fail(400, "Escribe un teléfono válido.")
    u["code"] = (phone, f"{secrets.randbelow(10 ** 6):06d}")
    return {"dev_code": u["code"][1]}  # test mode: no WhatsApp here, so the code comes back


def phone_verify(shop, u, b, q):
    phone = re.sub(r"\D", "", b.get("phone") or "")
    if u["code"] is None or u["code"] != (phone, (b.get("code") or "").strip()):
        raise Fail(400, "El código no es correcto.")
    u["phone"], u["code"] = phone, None
    return {"ok": True}


def push_token(shop, u, b, q):
    u["push_token"] = b.get("token")
    return {"ok": True}


def get_subscription(shop, u, b, q):
    return shop.subscription(u)


def subscribe(shop, u, b, q):
    if not u["phone"]:
        raise Fail(403, "Verifica tu teléfono para pedir un plan.")
    plan = next((p for p in PLANS if p["id"] == int(b.get("plan_id") or 0)), None)
    if plan is None:
        raise Fail(404, "Ese plan no existe.")
    u["pending"] = plan
    return shop.subscription(u)


def renew(shop, u, b, q):
    if u["sub"] is None:
        raise Fail(409, "No tienes un plan que renovar.")
    u["pending"] = u["sub"]["plan"]
    return shop.subscription(u)


def approve(shop, _, b, q):
    u = shop.users.get((b.get("email") or "").strip().lower())
    if u is None or u["pending"] is None:
        raise Fail(404, "No hay una solicitud pendiente.")
    today = shop.local(shop.now()).date()
    active = shop.active_sub(u)
    start = active["expires"] if active and active["plan"] == u["pending"] else today
    if u["affiliate"] is None:
        shop.ids["affiliate"] += 1
        u["affiliate"] = f"{shop.ids['affiliate']:06d}"
    u["sub"] = {"plan": u["pending"], "expires": start + dt.timedelta(days=shop.o.plan_days)}
    u["pending"] = None
    return shop.subscription(u)


def read_push_token(shop, _, b, q):
    u = shop.users.get((q.get("email") or [""])[0].lower())
    return {"token": u and u["push_token"]}


ROUTES = [
    ("POST", "/auth/register", False, register), ("POST", "/auth/login", False, login),
    ("POST", "/auth/google", False, google), ("GET", "/home", True, home), ("GET", "/me", True, me),
    ("GET", "/me/vehicles", True, list_vehicles), ("POST", "/me/vehicles", True, add_vehicle),
    ("GET", "/catalog/services", False, lambda s, u, b, q: {"services": SERVICES}),
    ("GET", "/catalog/brands", False, lambda s, u, b, q: {"brands": [{"id": i, "name": n} for i, (n, _) in BRANDS.items()]}),
    ("GET", "/catalog/models", False, lambda s, u, b, q: {"models": [
        {"id": i, "name": n} for i, (bid, n) in MODELS.items() if str(bid) == q.get("brand_id", [""])[0]]}),
    ("GET", "/availability", True, availability), ("POST", "/appointments", True, book),
    ("POST", "/appointments/now", True, book_now), ("GET", "/appointments", True, appointments),
    ("POST", r"/appointments/(\d+)/arrived", True, arrived), ("POST", r"/appointments/(\d+)/cancel", True, cancel),
    ("GET", "/history", True, history), ("POST", "/me/phone/start", True, phone_start),
    ("POST", "/me/phone/verify", True, phone_verify), ("POST", "/me/push-token", True, push_token),
    ("GET", "/me/subscription", True, get_subscription), ("POST", "/me/subscription", True, subscribe),
    ("POST", "/me/subscription/renew", True, renew),
    ("POST", "/test/approve", False, approve), ("GET", "/test/push-token", False, read_push_token),
]


def serve(shop, port):
    class Handler(BaseHTTPRequestHandler):
        def answer(self, method):
            url = urlparse(self.path)
            path = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else url.path
            try:
                raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
                body = json.loads(raw) if raw.strip() else {}
                with shop.lock:
                    status, out = 200, shop.handle(method, path, parse_qs(url.query), body, self.headers)
            except Fail as f:
                status, out = f.status, {"error": f.error}
            except (ValueError, TypeError):
                status, out = 400, {"error": "Solicitud inválida."}
            data = json.dumps(out, default=str, ensure_ascii=False).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            self.answer("GET")

        def do_POST(self):
            self.answer("POST")

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--bays", type=int, default=2, help="vehicles washed at once")
    p.add_argument("--open", type=int, default=8, help="opening hour, local time")
    p.add_argument("--close", type=int, default=18, help="closing hour, local time (24: midnight)")
    p.add_argument("--slot", type=int, default=60, help="slot length in minutes")
    p.add_argument("--utc-offset", type=int, default=-4, help="local time less UTC, in hours")
    p.add_argument("--lat", type=float, default=10.4806)
    p.add_argument("--lng", type=float, default=-66.9036)
    p.add_argument("--radius", type=int, default=300, help="metres from the shop that count as arrived")
    p.add_argument("--plan-days", type=int, default=30)
    p.add_argument("--pay-bank", default="Banco de Venezuela (0102)")
    p.add_argument("--pay-phone", default="0414-0000000")
    p.add_argument("--pay-id", default="J-00000000-0")
    args = p.parse_args()
    serve(Shop(args), args.port)
