// Stands in for the RTMP ingest server the app publishes live streams to (NetworkConfig's
// rtmp://<stream host>:1935/live/<videoId>): a TCP listener that takes each connection, counts and
// discards what is sent and keeps the connection open until the app closes it. No RTMP handshake or
// FLV parsing; the app's RtmpStreamer stand-in only connects. Exports createServer(); run alone
// with `node rtmp.js [port]` (1935 by default) to listen on 127.0.0.1.
'use strict';

const net = require('net');

function createServer() {
  const connections = new Set();
  const server = net.createServer((socket) => {
    const conn = { remote: `${socket.remoteAddress}:${socket.remotePort}`, bytes: 0 };
    connections.add(conn);
    socket.on('data', (chunk) => { conn.bytes += chunk.length; });
    socket.on('error', () => {});
    socket.on('close', () => connections.delete(conn));
  });
  server.connections = connections;
  return server;
}

module.exports = { createServer };

if (require.main === module) {
  const port = Number(process.argv[2] || 1935);
  createServer().listen(port, '127.0.0.1', () => console.log(JSON.stringify({ rtmp: `127.0.0.1:${port}` })));
}
