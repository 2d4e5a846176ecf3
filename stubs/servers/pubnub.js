// Stands in for the PubNub network (the REST endpoints the pubnub-gson 4 client calls for the app):
// publish (GET and POST), subscribe long-poll, history (count/start/end/reverse/include_token),
// push channel add/remove/list and remove-all for a device, presence leave/heartbeat, time.
// Messages live in memory per subscribe key and channel. Exports handler(req, res).
'use strict';

const WAIT_MS = Number(process.env.PUBNUB_WAIT_MS || 60000); // long-poll hold before an empty answer
const keys = new Map(); // subKey -> { channels: Map(name -> [msg]), push: Map(device -> Set) }
const waiters = new Set();
let lastTt = 0n;

function nextTimetoken() {
  let tt = BigInt(Date.now()) * 10000n;
  if (tt <= lastTt) tt = lastTt + 1n;
  lastTt = tt;
  return tt;
}

function space(subKey) {
  if (!keys.has(subKey)) keys.set(subKey, { channels: new Map(), push: new Map() });
  return keys.get(subKey);
}

function send(res, status, body) {
  // timetokens are 17 digits, beyond a double's precision: written as bare digits
  const text = JSON.stringify(body, (k, v) => (typeof v === 'bigint' ? `__tt${v}__` : v)).replace(/"__tt(\d+)__"/g, '$1');
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8', 'Access-Control-Allow-Origin': '*' });
  res.end(text);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const parts = [];
    req.on('data', (c) => parts.push(c));
    req.on('end', () => resolve(Buffer.concat(parts).toString('utf8')));
    req.on('error', reject);
  });
}

function publish(subKey, channel, payload, q) {
  const tt = nextTimetoken();
  const meta = q.meta ? JSON.parse(q.meta) : undefined;
  const list = space(subKey).channels.get(channel) || [];
  list.push({ tt, payload, publisher: q.uuid || '', meta, stored: q.store !== '0' });
  space(subKey).channels.set(channel, list);
  for (const w of [...waiters]) if (w.subKey === subKey && w.channels.includes(channel)) w.wake();
  return tt;
}

function pending(subKey, channels, since) {
  const out = [];
  for (const ch of channels) {
    for (const m of space(subKey).channels.get(ch) || []) if (m.tt > since) out.push({ ch, m });
  }
  return out.sort((a, b) => (a.m.tt < b.m.tt ? -1 : 1));
}

function subscribeAnswer(subKey, found, since, region) {
  const top = found.length ? found[found.length - 1].m.tt : (since > lastTt ? since : lastTt);
  return {
    t: { t: top.toString(), r: region },
    m: found.map(({ ch, m }) => ({
      a: '1', f: 0, i: m.publisher, k: subKey, c: ch, b: ch, d: m.payload,
      p: { t: m.tt.toString(), r: region }, ...(m.meta !== undefined ? { u: m.meta } : {}),
    })),
  };
}

function subscribe(req, res, subKey, channelCsv, q) {
  const channels = channelCsv.split(',').filter((c) => c && c !== ',' && !c.endsWith('-pnpres'));
  const region = Number(q.tr || 1);
  if (!q.tt || q.tt === '0') return send(res, 200, { t: { t: nextTimetoken().toString(), r: region }, m: [] });
  const since = BigInt(q.tt);
  const now = pending(subKey, channels, since);
  if (now.length) return send(res, 200, subscribeAnswer(subKey, now, since, region));
  const w = { subKey, channels };
  const finish = () => {
    if (!waiters.delete(w)) return;
    clearTimeout(timer);
    send(res, 200, subscribeAnswer(subKey, pending(subKey, channels, since), since, region));
  };
  w.wake = finish;
  const timer = setTimeout(finish, WAIT_MS);
  waiters.add(w);
  req.on('close', () => { if (waiters.delete(w)) clearTimeout(timer); });
}

// start is exclusive, end inclusive; without reverse the newest `count` of the range, oldest first.
function history(subKey, channel, q) {
  const count = Math.min(Math.max(parseInt(q.count || '100', 10) || 100, 1), 100);
  let list = (space(subKey).channels.get(channel) || []).filter((m) => m.stored);
  if (q.start) list = list.filter((m) => m.tt < BigInt(q.start));
  if (q.end) list = list.filter((m) => m.tt >= BigInt(q.end));
  list = q.reverse === 'true' ? list.slice(0, count) : list.slice(-count);
  const withToken = q.include_token === 'true';
  const withMeta = q.include_meta === 'true';
  const items = list.map((m) => {
    if (!withToken && !withMeta) return m.payload;
    const item = { message: m.payload };
    if (withToken) item.timetoken = m.tt;
    if (withMeta) item.meta = m.meta === undefined ? '' : m.meta;
    return item;
  });
  return [items, list.length ? list[0].tt : 0, list.length ? list[list.length - 1].tt : 0];
}

function push(subKey, device, q, removeAll) {
  const registry = space(subKey).push;
  const key = (q.type || 'gcm') + ':' + device;
  if (removeAll) { registry.delete(key); return [1, 'Removed Device']; }
  const set = registry.get(key) || new Set();
  const csv = (s) => (s || '').split(',').filter(Boolean);
  if (q.add === undefined && q.remove === undefined) return [...set];
  csv(q.add).forEach((c) => set.add(c));
  csv(q.remove).forEach((c) => set.delete(c));
  registry.set(key, set);
  return [1, 'Modified Channels'];
}

async function handler(req, res) {
  const url = new URL(req.url, 'http://pubnub');
  const q = Object.fromEntries(url.searchParams);
  const seg = url.pathname.split('/').slice(1).map(decodeURIComponent);
  try {
    if (seg[0] === 'time') return send(res, 200, [nextTimetoken()]);
    if (seg[0] === 'publish' && seg.length >= 6) {
      const [, pubKey, subKey, , channel] = seg;
      if (!pubKey || !subKey) return send(res, 400, [0, 'Invalid Key', '0']);
      const raw = req.method === 'POST' ? await readBody(req) : seg.slice(6).join('/');
      let payload;
      try { payload = JSON.parse(raw); } catch (e) { return send(res, 400, [0, 'Invalid JSON', '0']); }
      return send(res, 200, [1, 'Sent', publish(subKey, channel, payload, q).toString()]);
    }
    if (seg[0] === 'v2' && seg[1] === 'subscribe') return subscribe(req, res, seg[2], seg[3] || '', q);
    if (seg[0] === 'v2' && seg[1] === 'history') return send(res, 200, history(seg[3], seg[5], q));
    if (seg[0] === 'v1' && seg[1] === 'push') {
      return send(res, 200, push(seg[3], seg[5], q, seg[6] === 'remove'));
    }
    if (seg[0] === 'v2' && seg[1] === 'presence') {
      const action = seg[seg.length - 1];
      return send(res, 200, { status: 200, message: 'OK', service: 'Presence', ...(action === 'leave' ? { action } : {}) });
    }
    send(res, 404, { status: 404, error: true, message: 'Not handled by the PubNub stand-in: ' + url.pathname });
  } catch (e) {
    send(res, 400, { status: 400, error: true, message: String(e.message || e) });
  }
}

module.exports = { handler };
