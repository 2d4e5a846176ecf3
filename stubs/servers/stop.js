// Stops the stand-in servers started by start.js (the DynamoDB, S3, Cognito and PubNub stand-ins):
// sends SIGTERM to the pid in the endpoints file and waits until that file is gone.
// Usage: node stop.js [--out FILE] (same FILE as given to start.js; default run/endpoints.json here).
'use strict';

const fs = require('fs');
const path = require('path');

const args = process.argv.slice(2);
const i = args.indexOf('--out');
const OUT = path.resolve((i >= 0 && args[i + 1]) || process.env.VUME_STANDINS_FILE || path.join(__dirname, 'run', 'endpoints.json'));

let pid;
try { pid = JSON.parse(fs.readFileSync(OUT, 'utf8')).pid; } catch (e) { console.log('not running (' + OUT + ')'); process.exit(0); }
try { process.kill(pid, 'SIGTERM'); } catch (e) { fs.rmSync(OUT, { force: true }); console.log('was not running'); process.exit(0); }
const began = Date.now();
const poll = setInterval(() => {
  if (!fs.existsSync(OUT) || Date.now() - began > 10000) {
    clearInterval(poll);
    fs.rmSync(OUT, { force: true });
    console.log('stopped ' + pid);
  }
}, 100);
