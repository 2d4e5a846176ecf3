// Starts the loopback stand-ins for the app's backend, which can't be reached here:
//   DynamoDB -> dynalite (in memory), with the prod_* tables of network/ddb/records and their indexes
//   S3 -> s3rver (files in a temp dir), with the buckets of network/NetworkConfig
//   Cognito user pools -> cognito-local, with one pool and app client (email as user name)
//   Cognito identity -> cognito-identity.js;  PubNub -> pubnub.js;  the app's Lambda functions -> lambda.js
// Each listens on its own free 127.0.0.1 port; one more port (the "api" gateway) routes each request
// to the right one by its X-Amz-Target or path, so the app needs one base URL.
// Usage: node start.js [--out FILE] [--detach] [--exit-with-stdin]; stop with node stop.js [--out FILE].
// Prints the endpoints as one JSON line and writes them to FILE (default run/endpoints.json here).
'use strict';

const fs = require('fs');
const os = require('os');
const path = require('path');
const http = require('http');
const net = require('net');
const { spawn } = require('child_process');
const { PassThrough } = require('stream');

process.env.AWS_SDK_JS_SUPPRESS_MAINTENANCE_MODE_MESSAGE = '1'; // aws-sdk v2 comes in with cognito-local
const HOST = '127.0.0.1';
const REGION = 'us-east-1';
// the ids the app's AwsClientManager passes (its placeholders), so only the base URL needs a setting
const USER_POOL_ID = 'YOUR_USER_POOL_ID';
const CLIENT_ID = 'YOUR_APP_CLIENT_ID';
const IDENTITY_POOL_ID = 'YOUR_IDENTITY_POOL_ID';
const BUCKETS = ['iris-recorded-videos', 'iristhumbs', 'pre-publish-videos', 'dev-pre-publish-videos',
  'iris-profiles', 'prod-pre-publish', 'dev-pre-publish'];

const S = (n) => ({ AttributeName: n, AttributeType: 'S' });
const key = (hash, range) => [{ AttributeName: hash, KeyType: 'HASH' }].concat(range ? [{ AttributeName: range, KeyType: 'RANGE' }] : []);
const gsi = (name, hash, range) => ({ IndexName: name, KeySchema: key(hash, range), Projection: { ProjectionType: 'ALL' },
  ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 } });
// Keys from the mapper annotations (CommonUtils names the tables).
const TABLES = [
  { TableName: 'prod_profiles', AttributeDefinitions: [S('identityId'), S('qbId'), S('userUUID')], KeySchema: key('identityId'),
    GlobalSecondaryIndexes: [gsi('qbId-username-index', 'qbId'), gsi('userUUID-index', 'userUUID')] },
  { TableName: 'prod_followers', AttributeDefinitions: [S('followerId'), S('followedId')], KeySchema: key('followerId', 'followedId'),
    GlobalSecondaryIndexes: [gsi('followedId-followerId-index', 'followedId', 'followerId')] },
  { TableName: 'prod_videos', AttributeDefinitions: [S('id')], KeySchema: key('id') },
  { TableName: 'prod_photos', AttributeDefinitions: [S('id')], KeySchema: key('id') },
  { TableName: 'prod_likes', AttributeDefinitions: [S('identityId'), S('videoId')], KeySchema: key('identityId', 'videoId'),
    GlobalSecondaryIndexes: [gsi('videoId-identityId-index', 'videoId', 'identityId')] },
  { TableName: 'prod_photo_likes', AttributeDefinitions: [S('identityId'), S('photoId')], KeySchema: key('identityId', 'photoId'),
    GlobalSecondaryIndexes: [gsi('photoId-identityId-index', 'photoId', 'identityId')] },
  { TableName: 'prod_favorites', AttributeDefinitions: [S('identityId'), S('videoId')], KeySchema: key('identityId', 'videoId') },
  { TableName: 'prod_photo_favorites', AttributeDefinitions: [S('identityId'), S('photoId')], KeySchema: key('identityId', 'photoId') },
];

const args = process.argv.slice(2);
const opt = (name) => { const i = args.indexOf(name); return i >= 0 ? args[i + 1] : undefined; };
const OUT = path.resolve(opt('--out') || process.env.VUME_STANDINS_FILE || path.join(__dirname, 'run', 'endpoints.json'));

function freePort() {
  return new Promise((resolve, reject) => {
    const s = net.createServer().once('error', reject);
    s.listen(0, HOST, () => { const { port } = s.address(); s.close(() => resolve(port)); });
  });
}

function listen(server, port = 0) {
  return new Promise((resolve, reject) => {
    server.once('error', reject);
    server.listen(port, HOST, () => resolve(server.address().port));
  });
}

function dynamo(port, target, body) {
  const data = JSON.stringify(body);
  const date = new Date().toISOString().replace(/[-:]|\.\d{3}/g, '');
  return new Promise((resolve, reject) => {
    const req = http.request({ host: HOST, port, method: 'POST', path: '/', headers: {
      'Content-Type': 'application/x-amz-json-1.0', 'X-Amz-Target': 'DynamoDB_20120810.' + target, 'X-Amz-Date': date,
      Authorization: `AWS4-HMAC-SHA256 Credential=local/${date.slice(0, 8)}/${REGION}/dynamodb/aws4_request, SignedHeaders=host;x-amz-date, Signature=0`,
      'Content-Length': Buffer.byteLength(data) } }, (res) => {
      let text = '';
      res.on('data', (c) => { text += c; });
      res.on('end', () => (res.statusCode === 200 ? resolve(JSON.parse(text)) : reject(new Error(target + ': ' + text))));
    });
    req.on('error', reject);
    req.end(data);
  });
}

// The AWS SDK sends S3 uploads over http in aws-chunked framing ("<hex size>;chunk-signature=..\r\n
// data\r\n ... 0;..."), which s3rver would store as is: the body is unwrapped before s3rver sees it.
function unchunked(handler) {
  return (req, res) => {
    if (!/^STREAMING-/.test(req.headers['x-amz-content-sha256'] || '')) return handler(req, res);
    const parts = [];
    req.on('data', (c) => parts.push(c));
    req.on('end', () => {
      const raw = Buffer.concat(parts);
      const out = [];
      for (let i = 0; i < raw.length;) {
        const eol = raw.indexOf('\r\n', i);
        const size = parseInt(raw.toString('latin1', i, eol).split(';')[0], 16);
        if (!size) break;
        out.push(raw.subarray(eol + 2, eol + 2 + size));
        i = eol + 2 + size + 2;
      }
      const data = Buffer.concat(out);
      const headers = { ...req.headers, 'content-length': String(data.length) };
      const encoding = String(headers['content-encoding'] || '').split(',').map((e) => e.trim()).filter((e) => e && e !== 'aws-chunked');
      if (encoding.length) headers['content-encoding'] = encoding.join(','); else delete headers['content-encoding'];
      const body = new PassThrough();
      Object.assign(body, { headers, method: req.method, url: req.url, httpVersion: req.httpVersion,
        httpVersionMajor: req.httpVersionMajor, httpVersionMinor: req.httpVersionMinor, socket: req.socket, connection: req.socket });
      body.end(data);
      handler(body, res);
    });
  };
}

async function startCognitoLocal(workDir, port) {
  const dbDir = path.join(workDir, '.cognito', 'db');
  fs.mkdirSync(dbDir, { recursive: true });
  fs.writeFileSync(path.join(workDir, '.cognito', 'config.json'), JSON.stringify({
    ServerConfig: { port, hostname: HOST }, TokenConfig: { IssuerDomain: `http://${HOST}:${port}` },
    UserPoolDefaults: { UsernameAttributes: ['email'] } }));
  const now = Math.floor(Date.now() / 1000);
  fs.writeFileSync(path.join(dbDir, 'clients.json'), JSON.stringify({ Clients: { [CLIENT_ID]: {
    ClientId: CLIENT_ID, ClientName: 'vume', UserPoolId: USER_POOL_ID, CreationDate: now, LastModifiedDate: now,
    ExplicitAuthFlows: ['ALLOW_USER_PASSWORD_AUTH', 'ALLOW_REFRESH_TOKEN_AUTH'] } } }));
  fs.writeFileSync(path.join(dbDir, USER_POOL_ID + '.json'), JSON.stringify({ Users: {}, Options: {
    Id: USER_POOL_ID, Name: 'vume', UsernameAttributes: ['email'], AutoVerifiedAttributes: ['email'], MfaConfiguration: 'OFF' } }));
  const fromCognito = (m) => require(require.resolve(m, { paths: [path.dirname(require.resolve('cognito-local'))] }));
  const pino = fromCognito('pino');
  const logger = pino({ level: 'info' }, pino.destination(path.join(workDir, 'cognito.log')));
  process.chdir(workDir); // cognito-local keeps its data under ./.cognito
  const server = await require('cognito-local/lib/server').createDefaultServer(logger);
  await server.start();
  return { app: server.application, dbFile: path.join(dbDir, USER_POOL_ID + '.json') };
}

async function main() {
  const workDir = fs.mkdtempSync(path.join(os.tmpdir(), 'vume-standins-'));

  const ddb = require('dynalite')({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });
  const ddbPort = await listen(ddb);
  for (const t of TABLES) {
    await dynamo(ddbPort, 'CreateTable', { ...t, ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 } });
  }

  const S3rver = require('s3rver');
  const AWSAccount = require('s3rver/lib/models/account');
  const s3 = new S3rver({ port: 0, address: HOST, silent: true, directory: path.join(workDir, 's3'),
    configureBuckets: BUCKETS.map((name) => ({ name })) });
  const s3Addr = await s3.run();
  const s3Handler = unchunked(s3.callback());
  s3.httpServer.removeAllListeners('request');
  s3.httpServer.on('request', s3Handler);

  const cognitoPort = await freePort();
  const cognito = await startCognitoLocal(workDir, cognitoPort);

  // keys the identity stand-in hands out are the ones S3 accepts (s3rver checks the access key id)
  const identity = require('./cognito-identity').createIdentity({ region: REGION, poolId: IDENTITY_POOL_ID,
    onCredentials: (ak, sk) => AWSAccount.DUMMY_ACCOUNT.createKeyPair(ak, sk) });
  const identityServer = http.createServer(identity);
  const identityPort = await listen(identityServer);

  const pubnub = require('./pubnub').handler;
  const pubnubServer = http.createServer(pubnub);
  const pubnubPort = await listen(pubnubServer);

  const lambda = require('./lambda').createLambda((target, body) => dynamo(ddbPort, target, body));

  const ddbHandler = ddb.listeners('request')[0];
  const gateway = http.createServer((req, res) => {
    const target = String(req.headers['x-amz-target'] || '');
    if (target.startsWith('DynamoDB_')) return ddbHandler(req, res);
    if (target.startsWith('AWSCognitoIdentityProviderService.')) return cognito.app(req, res);
    if (target.startsWith('AWSCognitoIdentityService.')) return identity(req, res);
    if (req.url.startsWith('/2015-03-31/functions/')) return lambda(req, res);
    if (/^\/(time|publish|v2\/subscribe|v2\/history|v2\/presence|v1\/push)\//.test(req.url)) return pubnub(req, res);
    return s3Handler(req, res);
  });
  const apiPort = await listen(gateway);

  const endpoints = {
    pid: process.pid,
    api: `http://${HOST}:${apiPort}`,
    dynamodb: `http://${HOST}:${ddbPort}`,
    s3: `http://${HOST}:${s3Addr.port}`,
    cognitoIdp: `http://${HOST}:${cognitoPort}`,
    cognitoIdentity: `http://${HOST}:${identityPort}`,
    pubnubOrigin: `${HOST}:${pubnubPort}`,
    lambda: `http://${HOST}:${apiPort}`, // the Lambda functions are served on the gateway only
    region: REGION, userPoolId: USER_POOL_ID, clientId: CLIENT_ID, identityPoolId: IDENTITY_POOL_ID,
    cognitoUsersFile: cognito.dbFile, // confirmation codes of sign-up / forgot password are kept here
    tables: TABLES.map((t) => t.TableName), buckets: BUCKETS, workDir,
  };
  fs.mkdirSync(path.dirname(OUT), { recursive: true });
  fs.writeFileSync(OUT, JSON.stringify(endpoints, null, 2) + '\n');
  process.stdout.write(JSON.stringify(endpoints) + '\n');

  let stopping = false;
  const stop = () => {
    if (stopping) return;
    stopping = true;
    try { if (JSON.parse(fs.readFileSync(OUT, 'utf8')).pid === process.pid) fs.unlinkSync(OUT); } catch (e) { /* gone */ }
    fs.rmSync(workDir, { recursive: true, force: true });
    process.exit(0);
  };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
  if (args.includes('--exit-with-stdin')) { process.stdin.on('end', stop); process.stdin.resume(); }
}

function detach() {
  try { fs.unlinkSync(OUT); } catch (e) { /* none */ }
  fs.mkdirSync(path.dirname(OUT), { recursive: true });
  const log = fs.openSync(OUT.replace(/\.json$/, '') + '.log', 'w');
  const child = spawn(process.execPath, [__filename, '--out', OUT], { detached: true, stdio: ['ignore', log, log] });
  child.unref();
  const began = Date.now();
  const poll = setInterval(() => {
    if (fs.existsSync(OUT)) {
      clearInterval(poll);
      process.stdout.write(JSON.stringify(JSON.parse(fs.readFileSync(OUT, 'utf8'))) + '\n');
    } else if (child.exitCode !== null || Date.now() - began > 30000) {
      clearInterval(poll);
      console.error('stand-in servers did not start; see ' + OUT.replace(/\.json$/, '') + '.log');
      process.exit(1);
    }
  }, 100);
}

if (args.includes('--detach')) detach();
else main().catch((e) => { console.error(e); process.exit(1); });
