#!/usr/bin/env python3
"""Stand-in for the VoIP provider's web service, which can't be had: the HTTP calls the phone makes
(accounts, balance and recharge, callback and phone-to-phone, SMS send and receive poll, rating,
presence, new-user registration, brand 39's device login and release and its DID choice, brand 32's SIP login,
brand 38's portal login, brand 40's SIM registration) plus the FTP drop where problem reports are uploaded.
Replies are in the forms HttpResponseHandler, NewUserReg and ReleaseDeviceThread parse.
On POST: the JSON-RPC calls of brand 25 sent to api_uri (/api: provisioning and speed dial), and /session_token,
which issues an account's token.
State is kept in memory and in DATA/state.json; uploaded reports go to the reports directory.

usage: provider.py [--port 8090] [--ftp-port 8021] [--data DIR] [--reports DIR]
(defaults also from PROVIDER_PORT, PROVIDER_FTP_PORT, PROVIDER_DATA, PROVIDER_REPORTS)"""
import argparse, hashlib, json, os, re, socket, socketserver, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

CURRENCY = "EUR"
SMS_PRICE = 0.05
API_SALT = "API_SALT_PLACEHOLDER"  # the salt AppHelper/Accounts put into [MD5AUTH]
FTP_USER, FTP_PASSWORD = "report", "report"  # the credentials of SipSettings.defaultFtpUrl
COUNTRIES = [("Germany", "DE", "49"), ("United Kingdom", "GB", "44"), ("United States", "US", "1"),
             ("France", "FR", "33"), ("Poland", "PL", "48")]
# new state: rates per destination prefix ("" = any other number), recharge vouchers (code: amount)
SEED = {"rates": {"49": 0.02, "44": 0.02, "1": 0.01, "33": 0.03, "48": 0.04, "": 0.10},
        "vouchers": {"100100100": 10.0, "200200200": 20.0, "500500500": 5.0}}


class State:
    def __init__(self, data_dir):
        self.path = os.path.join(data_dir, "state.json")
        self.lock = threading.RLock()
        s = {}
        if os.path.exists(self.path):
            with open(self.path) as f:
                s = json.load(f)
        self.accounts = s.get("accounts", {})  # user -> password, email, name, phone, balance, status
        self.vouchers = s.get("vouchers", {c: {"amount": a, "used_by": ""} for c, a in SEED["vouchers"].items()})
        self.rates = s.get("rates", SEED["rates"])
        self.sms = s.get("sms", [])  # id, src, dst, msg, time, delivered
        self.calls = s.get("calls", [])  # kind, user, from, to, cost, time
        self.devices = s.get("devices", [])  # user, device, used, time
        self.save()

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w") as f:
            json.dump({k: getattr(self, k) for k in ("accounts", "vouchers", "rates", "sms", "calls", "devices")}, f, indent=1)
        os.replace(tmp, self.path)

    def rate(self, number):
        """(prefix, rate per minute) of the longest matching prefix of a dialled number."""
        digits = re.sub(r"^(\+|00)", "", number)
        best = max((p for p in self.rates if digits.startswith(p)), key=len)
        return best, self.rates[best]


def country(prefix):
    return next((n for n, c, p in COUNTRIES if p == prefix), "Other destinations")


class Api(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        print("%s %s" % (self.log_date_time_string(), fmt % args), flush=True)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0].strip() for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        route = {"/balance": self.balance, "/recharge": self.recharge, "/callback": self.callback, "/p2p": self.p2p,
                 "/sms": self.sms_send, "/sms_receive": self.sms_receive, "/rating": self.rating,
                 "/presence": self.presence, "/newuser": self.newuser, "/newuser_fields": self.newuser_fields,
                 "/newuser_countries": self.newuser_countries, "/newuser_register": self.newuser_register,
                 "/api/use_device": self.release_device, "/api/auth": self.auth, "/account": self.account, "/": self.provider_page,
                 "/api/use_did": self.use_did, "/webservice/login": self.portal_login, "/CDRTool/mobile.php": self.sim_register,
                 "/privacy_policy": self.privacy_policy, "/forgotpassword": self.forgot_password, "/help": self.help,
                 "/about": self.about}.get(url.path)
        if url.path.startswith("/voip/"):  # brand 32's /voip/USERNAME/PASSWORD/SECRET
            route, q = self.sip_login, dict(zip(("username", "password"), map(unquote, url.path.split("/")[2:4])))
        if route is None:
            return self.reply("error: no such call", 404)
        with self.state.lock:
            body = route(q)
            self.state.save()
        self.reply(body, ctype="text/html; charset=utf-8" if body.startswith("<html>") else "text/plain; charset=utf-8")

    def reply(self, body, code=200, ctype="text/plain; charset=utf-8"):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    # ---- JSON-RPC (Phone.getKcProvisioning; AppHelper.refreshState / saveSpeedDial -> ApiRequestThread -> ApiResponseHandler)
    SLOTS = 10  # speed-dial slots 0-9: the dial pad takes a typed digit as the slot's position in the list (Call)
    REGISTRAR = os.environ.get("PROVIDER_SIP_REGISTRAR", "127.0.0.1:5060")  # host:port handed out by getProvisioning

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        path = urlsplit(self.path).path
        if path not in ("/api", "/session_token"):
            return self.reply("error: no such call", 404)
        with self.state.lock:
            if path == "/api":
                body = self.json_rpc(body)
            else:
                body = self.issue_token({k: v[0].strip() for k, v in parse_qs(body).items()})
            self.state.save()
        self.reply(body)

    def issue_token(self, q):  # the session token provisioning puts into the app's session_token setting
        acc = self.user(q)
        if acc is None:
            return "error: authentication failed"
        acc["token"] = os.urandom(16).hex()  # replaces the account's earlier token
        return acc["token"]

    def json_rpc(self, body):
        """{"method": M, "params": [token, ...]}. Replies carry "error" only on failure: the app takes any "error" for one."""
        rpc = lambda result, error=None: json.dumps(dict({"error": error} if error else {}, result=result, id=None),
                                                    separators=(",", ":"), ensure_ascii=False)
        try:
            req = json.loads(body)
            method, params = req["method"], [str(p) for p in req["params"]]
        except (ValueError, KeyError, TypeError):
            return rpc(None, "invalid request")
        if method not in ("getProvisioning", "getSpeeddial", "setSpeedDial"):
            return rpc(None, "no such method: %s" % method)
        user = next((u for u, a in self.state.accounts.items() if params and a.get("token") == params[0]), None)
        if user is None:
            return rpc(None, "invalid session token")
        acc = self.state.accounts[user]
        if method == "getProvisioning":  # Phone.getKcProvisioning (brand 25): the SIP login; registrar last, its port ends the read
            return rpc(dict(username=user, password=acc["password"], registrar=self.REGISTRAR))
        slots = acc.setdefault("speeddial", {})  # digit -> phone, name
        if method == "setSpeedDial":  # [token, digit, number, name]; an empty number and name clear the slot
            if len(params) != 4 or params[1] not in [str(d) for d in range(self.SLOTS)]:
                return rpc(None, "no such speed-dial slot")
            digit, phone, name = params[1:]
            if phone or name:
                slots[digit] = {"phone": phone, "name": name}
            else:
                slots.pop(digit, None)
            return rpc(dict(digit=digit, phone=phone, name=name))
        # getSpeeddial: every slot in digit order, the empty ones too, so that a slot's position is its digit
        return rpc([dict(digit=str(d), phone=slots.get(str(d), {}).get("phone", ""),
                         name=slots.get(str(d), {}).get("name", "")) for d in range(self.SLOTS)])

    # ---- accounts
    def user(self, q):
        """The account whose username and password the request carries, else None."""
        acc = self.state.accounts.get(q.get("username", ""))
        return acc if acc is not None and acc["password"] == q.get("password") else None

    def create(self, username, password, **fields):
        if not re.match(r"^[A-Za-z0-9_-]{2,120}$", username) or not re.match(r"^[A-Za-z0-9_-]{2,120}$", password):
            return "error: username and password must be 2 to 120 letters, digits, '_' or '-'"
        if username in self.state.accounts:
            return "error: username %s already exists" % username
        self.state.accounts[username] = dict(password=password, balance=0.0, status="", created=time.time(), **fields)
        return ""

    def newuser(self, q):  # NewUserReg (new_user_reg_uri) -> CreateUserHttpThread -> Settings.applyUpdate
        err = self.create(q.get("username", ""), q.get("password", ""), email=q.get("email", ""),
                          name=q.get("name", ""), phone=q.get("phone", ""))
        return err or "Account %s created" % q["username"]

    def newuser_fields(self, q):  # NewUserReg get_new_user_form_fields (dynamic form)
        f = lambda name, disp, typ, mand, val: dict(name=name, displayName=disp, type=typ, value="", mandatory=mand, validation=val)
        return json.dumps({"error": "", "data": {"fields": [f("username", "Username", "text", "yes", "user"),
                           f("password", "Password", "text", "yes", "password"), f("email", "E-mail", "email", "no", "mail"),
                           f("country", "Country", "select", "no", "")]}})

    def newuser_countries(self, q):  # NewUserReg get_new_user_countrylist
        return json.dumps({"error": "", "data": [{"n": n, "c": c} for n, c, p in COUNTRIES]})

    def newuser_register(self, q):  # NewUserReg newuser_dynamic: the form fields as parameters
        err = self.create(q.get("username", ""), q.get("password", ""), email=q.get("email", ""), country=q.get("country", ""))
        if err:
            return json.dumps({"error": err[len("error: "):], "data": {}})
        return json.dumps({"error": "", "data": {"Login": q["username"], "Password": q["password"]}})

    def api_account(self, q):
        """The account named in a web-API request whose apikey ([MD5AUTH]) matches its password, else None."""
        acc = self.state.accounts.get(q.get("username", ""))
        ok = acc is not None and q.get("apikey") == hashlib.md5((q["username"] + acc["password"] + API_SALT).encode()).hexdigest()
        return acc if ok else None

    def auth(self, q):  # VrAuthPollTask (brand 39) -> "vr_auth" -> Phone.authenticateVoipring: a device id for this login
        acc = self.api_account(q)
        if acc is None:
            return '{"error":"authentication failed"}'
        acc.setdefault("user_id", str(sum("user_id" in a for a in self.state.accounts.values()) + 1))
        if "dids" not in acc:  # the phone number given at registration is the account's DID
            acc["dids"] = [dict(id="1", did_id=acc["user_id"] + "01", active="1", used="0", did=acc["phone"])] if acc.get("phone") else []
        device = "%s-%d" % (acc["user_id"], len(self.state.devices) + 1)
        self.state.devices.append(dict(user=q["username"], device=device, used="1", time=time.time()))
        return json.dumps(dict(user_id=acc["user_id"], device_id=device, dids=dict(dids=acc["dids"])))

    def release_device(self, q):  # Accounts.releaseDevice -> ReleaseDeviceThread (only logged by the app)
        if self.api_account(q) is None:
            return '{"error":"authentication failed"}'
        self.state.devices.append(dict(user=q["username"], device=q.get("voipring_device_id", ""), used=q.get("used", ""), time=time.time()))
        return '{"result":"device %s released"}' % q.get("voipring_device_id", "")

    def use_did(self, q):  # Phone.setDidUsed (brand 39), tag "vr_setuseddid" (only logged): the DID's used flag, given by the next api/auth
        acc = self.api_account(q)
        did = next((d for d in (acc or {}).get("dids", []) if d["did_id"] == q.get("voipring_did_id")), None)
        if did is None:
            return '{"error":"no such DID"}' if acc else '{"error":"authentication failed"}'
        did["used"] = q.get("used", "")
        return '{"result":"DID %s used=%s"}' % (did["did"], did["used"])

    def sip_login(self, q):  # brand 32, tag "talktalknow_credentials" -> PhoneService.OnCredentialsReceived: the SIP login of a provider login
        acc = self.user(q)
        return json.dumps(dict(username=q["username"], password=acc["password"])) if acc else "error: authentication failed"

    def portal_login(self, q):  # brand 38 at the start, tag "Pepeyee_login_to_webservice" (the app reads no answer): recorded
        acc = self.user(q)
        if acc is None:
            return "error: authentication failed"
        acc["portal_login"] = time.time()
        return "OK"

    def sim_register(self, q):  # brand 40, Phone.registerKokotalk, tag "kokotalk_reg": reg is md5(sim + SIP user + password)
        sim = q.get("sim", "")
        user = next((u for u, a in self.state.accounts.items()
                     if q.get("action") == "reg" and hashlib.md5((sim + u + a["password"]).encode()).hexdigest() == q.get("reg")), None)
        if user is None:
            return "error: unknown registration"
        acc = self.state.accounts[user]
        acc["sim"], acc["sim_token"] = sim, os.urandom(16).hex()
        return acc["sim_token"]

    # ---- money
    def balance(self, q):  # PhoneService timer / HttpResponseHandler "creditrequest" -> status line
        acc = self.user(q)
        return " Credit: %.2f %s" % (acc["balance"], CURRENCY) if acc else "error: authentication failed"

    def recharge(self, q):  # CreditRechargeOkListener, tag "Phone" (shown as a toast)
        acc = self.user(q)
        if acc is None:
            return "error: authentication failed"
        v = self.state.vouchers.get(q.get("pin", ""))
        if v is None:
            return "error: invalid recharge code"
        if v["used_by"]:
            return "error: recharge code already used"
        v["used_by"] = q["username"]
        acc["balance"] = round(acc["balance"] + v["amount"], 4)
        return "Recharged %.2f %s. Credit: %.2f %s" % (v["amount"], CURRENCY, acc["balance"], CURRENCY)

    def charge(self, q, kind, numbers):
        """Checks and books a callback / phone-to-phone request: one minute per leg at the leg's rate
        (the stand-in places no real call). Returns the callback status code."""
        acc = self.user(q)
        if acc is None:
            return "AUTH_FAILED_SIP"
        if not numbers[0]:
            return "MISSING_PARAM"
        for i, n in enumerate(numbers):
            if n and not re.match(r"^\+?[0-9]{3,20}$", n):
                return "INVALID_CID" if i == 0 else "INVALID_DID"
        cost = sum(self.state.rate(n)[1] for n in numbers if n)
        if acc["balance"] < cost:
            return "INSUFFICIENT_BALANCE"
        acc["balance"] = round(acc["balance"] - cost, 4)
        self.state.calls.append(dict(kind=kind, user=q["username"], to=numbers[1], cost=cost, time=time.time(), **{"from": numbers[0]}))
        return "CALLFILE_CREATED"

    def callback(self, q):  # CallbackOkListener, tag "phone_callback": the codes HttpResponseHandler maps
        return self.charge(q, "callback", [q.get("from", ""), q.get("to", "")])

    def p2p(self, q):  # Phone2PhoneOkListener, tag "Phone" (shown as a toast)
        code = self.charge(q, "p2p", [q.get("from", ""), q.get("to", "")])
        if code == "CALLFILE_CREATED":
            return "Phone-to-phone call %s - %s requested" % (q["from"], q["to"])
        return "error: " + code.lower().replace("_", " ")

    def rating(self, q):  # NumberTextWatcher / ActiveCallReportTask, tag "Call" (" / min" is added by the app)
        number = q.get("number", "")
        if not re.match(r"^\+?[0-9]{2,20}$", number):
            return "error: invalid number"
        prefix, rate = self.state.rate(number)
        return "%s %.4f %s" % (country(prefix), rate, CURRENCY)

    # ---- messages and presence
    def sms_send(self, q):  # Chat.sendMessage, tag "Chat": the status tip, price and currency
        acc = self.user(q)
        if acc is None:
            return "<error>authentication failed</error>"
        if not q.get("to") or not q.get("message"):
            return "<error>missing recipient or text</error>"
        if acc["balance"] < SMS_PRICE:
            return "<error>insufficient balance</error>"
        acc["balance"] = round(acc["balance"] - SMS_PRICE, 4)
        sid = str(len(self.state.sms) + 1)
        self.state.sms.append(dict(id=sid, src=q.get("from") or q["username"], dst=q["to"], msg=q["message"], time=time.time(), delivered=False))
        return ("<sms><id>%s</id><sms_status_code_tip>0 - Delivered</sms_status_code_tip><price>%.2f</price>"
                "<currency>%s</currency></sms>" % (sid, SMS_PRICE, CURRENCY))

    def sms_receive(self, q):  # PhoneService poll (sms_uri_recieve), tag "recieve_sms": the messages not yet handed out
        acc = self.user(q)
        if acc is None:
            return "error"
        mine = [m for m in self.state.sms if not m["delivered"] and m["dst"] in (q["username"], acc.get("phone"))]
        for m in mine:
            m["delivered"] = True
        return json.dumps([{"id": m["id"], "direction": "1", "src": m["src"], "msg": m["msg"]} for m in mine])

    def presence(self, q):  # AppHelper presence_verify (own status in status) and presence_get (numbers)
        acc = self.user(q)
        if acc is None:
            return "error: authentication failed"
        if q.get("status"):
            acc["status"] = q["status"]
        numbers = [n.strip() for n in q.get("numbers", "").split(",") if n.strip()] or [q["username"]]
        accounts = self.state.accounts
        return ",".join("%s:%s" % (n, (accounts[n]["status"] or "not set") if n in accounts else "unknown") for n in numbers)

    # ---- pages the app opens in a browser
    def account(self, q):  # account_uri (menu "My account")
        acc = self.state.accounts.get(q.get("username", ""))
        if acc is None:
            return "<html><body>No such account</body></html>"
        return "<html><body>Account %s<br>Credit: %.2f %s</body></html>" % (q["username"], acc["balance"], CURRENCY)

    def provider_page(self, q):  # provider_uri (menu "My provider")
        return "<html><body>VoIP provider stand-in: %d accounts</body></html>" % len(self.state.accounts)

    def privacy_policy(self, q):  # R.string.privacy_policy_uri, linked from NewUserReg
        return "<html><body>Privacy policy: account data stays on this machine.</body></html>"

    def forgot_password(self, q):  # SipSettings.forgotPasswordUrl (Settings: "Forgot password")
        return "<html><body>Forgot password: the provider stand-in keeps passwords in its state.json.</body></html>"

    def help(self, q):  # SipSettings.helpUrl (Settings: help)
        return "<html><body>Help: enter the SIP server, username and password the provider gave you.</body></html>"

    def about(self, q):  # SipSettings.aboutUrl (the About tab)
        return "<html><body>About: VoIP provider stand-in on this machine.</body></html>"


class Ftp(socketserver.StreamRequestHandler):
    """The FTP commands the JDK/Android URL connection uses to store a file (FtpUploadThread)."""
    reports = None

    def send(self, line):
        self.wfile.write((line + "\r\n").encode())

    def handle(self):
        self.send("220 provider stand-in")
        user, logged_in, passive = "", False, None
        for raw in self.rfile:
            cmd, _, arg = raw.decode("utf-8", "replace").strip().partition(" ")
            cmd = cmd.upper()
            if cmd == "USER":
                user = arg
                self.send("331 password please")
            elif cmd == "PASS":
                logged_in = (user, arg) == (FTP_USER, FTP_PASSWORD)
                self.send("230 logged in" if logged_in else "530 login incorrect")
            elif cmd == "QUIT":
                return self.send("221 bye")
            elif not logged_in:
                self.send("530 not logged in")
            elif cmd in ("TYPE", "MODE", "STRU", "NOOP") or (cmd == "EPSV" and arg.upper() == "ALL"):
                self.send("200 ok")
            elif cmd in ("EPSV", "PASV"):
                passive = socket.socket()
                passive.bind((self.server.server_address[0], 0))
                passive.listen(1)
                port = passive.getsockname()[1]
                self.send("229 extended passive (|||%d|)" % port if cmd == "EPSV" else
                          "227 passive (%s,%d,%d)" % (self.server.server_address[0].replace(".", ","), port >> 8, port & 255))
            elif cmd == "STOR" and passive is not None:
                name = os.path.basename(arg) or "report.txt"
                self.send("150 send the data")
                conn, _ = passive.accept()
                part = os.path.join(os.path.dirname(os.path.abspath(self.reports)), name + ".part")
                with conn, open(part, "wb") as f:
                    while True:
                        chunk = conn.recv(65536)
                        if not chunk:
                            break
                        f.write(chunk)
                os.replace(part, os.path.join(self.reports, name))  # a report shows only once complete
                passive.close()
                passive = None
                print("ftp: stored report %s" % name, flush=True)
                self.send("226 stored")
            elif cmd == "PWD":
                self.send('257 "/"')
            elif cmd == "CWD":
                self.send("250 ok")
            elif cmd == "SYST":
                self.send("215 UNIX Type: L8")
            else:
                self.send("502 not implemented")


def main():
    env = os.environ.get
    p = argparse.ArgumentParser(description="VoIP provider web API stand-in")
    p.add_argument("--port", type=int, default=int(env("PROVIDER_PORT", "8090")))
    p.add_argument("--ftp-port", type=int, default=int(env("PROVIDER_FTP_PORT", "8021")))
    p.add_argument("--data", default=env("PROVIDER_DATA", "/tmp/provider-data"))
    p.add_argument("--reports", default=env("PROVIDER_REPORTS", ""))
    a = p.parse_args()
    a.reports = a.reports or os.path.join(a.data, "reports")
    os.makedirs(a.reports, exist_ok=True)
    Api.state = State(a.data)
    Ftp.reports = a.reports
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    ftp = socketserver.ThreadingTCPServer(("127.0.0.1", a.ftp_port), Ftp)
    threading.Thread(target=ftp.serve_forever, daemon=True).start()
    httpd = ThreadingHTTPServer(("127.0.0.1", a.port), Api)
    print("provider stand-in ready: http://127.0.0.1:%d/, ftp://127.0.0.1:%d/, data %s, reports %s" % (a.port, a.ftp_port, a.data, a.reports), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
