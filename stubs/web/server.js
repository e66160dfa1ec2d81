'use strict';
// Web stand-in for the fixed hosts the app calls and that cannot be reached here:
// graph.facebook.com (profile pictures), api.twitter.com (users/show.json), api.linkedin.com
// (OAuth 1.0a and the people requests) and api.foursquare.com (venue search, venue details, photos).
// It answers from data.json and pictures/, by what each request asks. Built-in modules only.
// Usage: node server.js [httpsPort=443] [httpPort=80]; start.sh makes the certificate and starts it.
const https = require('https');
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const certDir = path.join(__dirname, 'certs');
const HTTPS_PORT = +(process.argv[2] || 443);
const HTTP_PORT = +(process.argv[3] || 80);

const requestTokens = new Map(); // LinkedIn request token -> { secret, verifier }
const accessTokens = new Set();

const random = (bytes) => crypto.randomBytes(bytes).toString('hex');
const xml = (s) => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');

// The parameters of an "Authorization: OAuth k="v", ..." header.
function oauthParams(req) {
  const params = {};
  const header = req.headers.authorization || '';
  for (const m of header.matchAll(/(\w+)="([^"]*)"/g)) params[m[1]] = decodeURIComponent(m[2]);
  return params;
}

// Great-circle distance in metres.
function distance(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLng = (lng2 - lng1) * rad;
  const a = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) ** 2;
  return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
}

function route(req, host, p, q, send, picture) {
  if (host === 'graph.facebook.com') {
    const m = p.match(/^\/([^/]+)\/picture$/);
    const user = m && data.facebook.users[m[1]];
    return user ? picture(user.picture) : send(404, 'application/json', { error: { message: 'Unknown user' } });
  }

  if (host === 'api.twitter.com') {
    if (p.startsWith('/pictures/')) return picture(path.basename(p).replace('_normal', ''));
    if (p === '/1.1/users/show.json') {
      const name = q.get('screen_name'), user = data.twitter.users[name];
      if (!user) return send(404, 'application/json', { errors: [{ code: 50, message: 'User not found.' }] });
      return send(200, 'application/json', { id: user.id, screen_name: name, name: user.name,
        profile_image_url: 'https://api.twitter.com/pictures/' + user.picture.replace('.png', '_normal.png') });
    }
  }

  if (host === 'api.linkedin.com') {
    const li = data.linkedin, person = li.person, oauth = oauthParams(req);
    if (p === '/uas/oauth/requestToken') {
      if (oauth.oauth_consumer_key !== li.consumerKey) return send(401, 'text/plain', 'oauth_problem=consumer_key_unknown');
      const token = random(8), secret = random(8), verifier = String(crypto.randomInt(10000, 100000));
      requestTokens.set(token, { secret, verifier });
      return send(200, 'text/plain', `oauth_token=${token}&oauth_token_secret=${secret}&oauth_callback_confirmed=true`);
    }
    if (p === '/uas/oauth/authorize') {
      const pending = requestTokens.get(q.get('oauth_token'));
      if (!pending) return send(404, 'text/html', '<html><body>Unknown request token</body></html>');
      return send(200, 'text/html', `<html><body><p>You allowed the app. Your verification code:</p><p id="verifier">${pending.verifier}</p></body></html>`);
    }
    if (p === '/uas/oauth/accessToken') {
      const pending = requestTokens.get(oauth.oauth_token);
      if (!pending || pending.verifier !== oauth.oauth_verifier) return send(401, 'text/plain', 'oauth_problem=permission_unknown');
      requestTokens.delete(oauth.oauth_token);
      const token = random(8);
      accessTokens.add(token);
      return send(200, 'text/plain', `oauth_token=${token}&oauth_token_secret=${random(8)}`);
    }
    if (p.startsWith('/pictures/')) return picture(path.basename(p));
    if (p.startsWith('/v1/people/~')) {
      if (!accessTokens.has(oauth.oauth_token)) return send(401, 'text/xml', '<error><status>401</status><message>Invalid access token</message></error>');
      const head = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n';
      if (p === '/v1/people/~:(first-name,last-name)')
        return send(200, 'text/xml', `${head}<person>\n  <first-name>${xml(person.firstName)}</first-name>\n  <last-name>${xml(person.lastName)}</last-name>\n</person>\n`);
      if (p === '/v1/people/~/picture-urls::(original)')
        return send(200, 'text/xml', `${head}<picture-urls total="1">\n  <picture-url key="original">https://api.linkedin.com/pictures/${person.picture}</picture-url>\n</picture-urls>\n`);
      if (p === '/v1/people/~')
        return send(200, 'text/xml', `${head}<person>\n  <first-name>${xml(person.firstName)}</first-name>\n  <last-name>${xml(person.lastName)}</last-name>\n`
          + `  <site-standard-profile-request>\n    <url>${xml(person.profileUrl)}</url>\n  </site-standard-profile-request>\n</person>\n`);
    }
  }

  if (host === 'api.foursquare.com') {
    const fsq = data.foursquare;
    if (p.startsWith('/img/')) return picture(path.basename(p));
    if (p.startsWith('/v2/venues/')) {
      if (q.get('client_id') !== fsq.clientId || q.get('client_secret') !== fsq.clientSecret)
        return send(400, 'application/json', { meta: { code: 400, errorType: 'invalid_auth' }, response: {} });
      const contact = (v) => (v.phone ? { phone: v.phone, formattedPhone: v.phone } : {});
      if (p === '/v2/venues/search') {
        const [lat, lng] = (q.get('ll') || '').split(',').map(Number);
        if (!isFinite(lat) || !isFinite(lng)) return send(400, 'application/json', { meta: { code: 400, errorType: 'param_error' }, response: {} });
        const venues = fsq.venues.map((v) => ({ v, d: distance(lat, lng, v.lat, v.lng) }))
          .filter((x) => x.d <= fsq.radiusMeters).sort((a, b) => a.d - b.d)
          .map(({ v, d }) => ({ id: v.id, name: v.name, contact: contact(v), location: { lat: v.lat, lng: v.lng, distance: d } }));
        return send(200, 'application/json', { meta: { code: 200 }, response: { venues } });
      }
      const v = fsq.venues.find((x) => x.id === p.split('/')[3]);
      if (!v) return send(404, 'application/json', { meta: { code: 404, errorType: 'not_found' }, response: {} });
      const groups = v.photo ? [{ type: 'venue', count: 1, items: [{ id: v.id + 'p', prefix: 'https://api.foursquare.com/img/', suffix: '/' + v.photo }] }] : [];
      return send(200, 'application/json', { meta: { code: 200 }, response: { venue: {
        id: v.id, name: v.name, contact: contact(v), location: { lat: v.lat, lng: v.lng }, photos: { count: groups.length, groups } } } });
    }
  }
  send(404, 'text/plain', `no stand-in for ${req.method} ${host}${p}\n`);
}

function handler(scheme) {
  return (req, res) => {
    req.resume();
    req.on('end', () => {
      const host = (req.headers.host || '').split(':')[0];
      const u = new URL(req.url, 'http://' + host);
      const p = decodeURIComponent(u.pathname);
      const send = (code, type, body) => {
        const text = typeof body === 'string' ? body : JSON.stringify(body);
        console.log(JSON.stringify({ t: new Date().toISOString(), scheme, method: req.method, host, url: req.url, code }));
        res.writeHead(code, { 'Content-Type': type + '; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
        res.end(text);
      };
      const picture = (file) => fs.readFile(path.join(__dirname, 'pictures', path.basename(file)), (err, png) => {
        if (err) return send(404, 'text/plain', 'no such picture\n');
        console.log(JSON.stringify({ t: new Date().toISOString(), scheme, method: req.method, host, url: req.url, code: 200 }));
        res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
        res.end(png);
      });
      route(req, host, p, u.searchParams, send, picture);
    });
  };
}

https.createServer({ key: fs.readFileSync(path.join(certDir, 'server.key')),
                     cert: fs.readFileSync(path.join(certDir, 'server.crt')) }, handler('https'))
  .listen(HTTPS_PORT, '127.0.0.1', () => console.log(`https listening 127.0.0.1:${HTTPS_PORT}`));
http.createServer(handler('http'))
  .listen(HTTP_PORT, '127.0.0.1', () => console.log(`http listening 127.0.0.1:${HTTP_PORT}`));
