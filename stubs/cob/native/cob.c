/*
 * Replacement of the native Cob co-simulation library, written for Elbemex: not the real library.
 * Only the functions that Elbemex's cob classes call. Records cross a loopback TCP socket as text
 * lines: "C <command>", "A" (ack) and "D <time> <validity> <value>...".
 */
#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
	int size;
	char *kinds; /* per value: 'b' boolean or event, 'i' char, integer or short, 'r' real or dreal */
	double time, validity;
	double *values;
} cob_data;

typedef struct {
	int size;
	char *types;
	int sockfd;
	int count, capacity;
	cob_data **records;
} cob_dataline;

typedef struct {
	int listenfd, fd;
} cob_server;

typedef struct {
	char *host;
	int port, fd;
} cob_client;

/* what was read from a socket and not yet taken: the partial line, queued commands, its dataline */
#define MAX_FD 1024
typedef struct {
	char buf[8192];
	int len;
	int commands[64];
	int ncommands;
	cob_dataline *dataline;
} fd_state;
static fd_state states[MAX_FD];

static long now_ms(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

static int write_all(int fd, const char *s) {
	size_t n = strlen(s);
	while (n > 0) {
		ssize_t w = write(fd, s, n);
		if (w <= 0)
			return 0;
		s += w;
		n -= w;
	}
	return 1;
}

/* ---------- data ---------- */

cob_data *new_data(int size, const char *types, short have_to_free_values) {
	cob_data *d = calloc(1, sizeof(cob_data));
	d->size = size;
	d->kinds = calloc(size + 1, 1);
	d->values = calloc(size, sizeof(double));
	const char *p = types;
	for (int i = 0; i < size && p; i++) {
		while (*p == ' ')
			p++;
		if (!strncmp(p, "event", 5) || !strncmp(p, "boolean", 7))
			d->kinds[i] = 'b';
		else if (!strncmp(p, "real", 4) || !strncmp(p, "dreal", 5))
			d->kinds[i] = 'r';
		else
			d->kinds[i] = 'i';
		p = strchr(p, ',');
		if (p)
			p++;
	}
	return d;
}

void free_data(cob_data *d, short have_to_free_values) {
	free(d->kinds);
	free(d->values);
	free(d);
}

void set_integer(cob_data *d, int i, int v) { d->values[i] = v; }
int get_integer(cob_data *d, int i) { return (int) d->values[i]; }
void set_dreal(cob_data *d, int i, double v) { d->values[i] = v; }
double get_dreal(cob_data *d, int i) { return d->values[i]; }
void set_boolean(cob_data *d, int i, short v) { d->values[i] = v ? 1 : 0; }
short get_boolean(cob_data *d, int i) { return d->values[i] != 0; }
void set_time(cob_data *d, double t) { d->time = t; }
double get_time(cob_data *d) { return d->time; }
void set_validity(cob_data *d, double v) { d->validity = v; }
double get_validity(cob_data *d) { return d->validity; }

int format_data(char *str, int max_size, cob_data *d) {
	int n = snprintf(str, max_size, "[%.17g..%.17g]", d->time, d->validity);
	for (int i = 0; i < d->size && n < max_size; i++)
		n += d->kinds[i] == 'r' ? snprintf(str + n, max_size - n, " %.17g", d->values[i])
				: snprintf(str + n, max_size - n, " %d", (int) d->values[i]);
	return n;
}

/* ---------- reading a socket ---------- */

static void store_record(cob_dataline *dl, const char *line) {
	cob_data *d = new_data(dl->size, dl->types, 1);
	char *end;
	d->time = strtod(line, &end);
	d->validity = strtod(end, &end);
	for (int i = 0; i < d->size; i++)
		d->values[i] = strtod(end, &end);
	if (dl->count == dl->capacity) {
		dl->capacity = dl->capacity ? 2 * dl->capacity : 16;
		dl->records = realloc(dl->records, dl->capacity * sizeof(cob_data *));
	}
	dl->records[dl->count++] = d;
}

/* Takes one line from fd, waiting up to timeout ms (-1: no limit); 1 done, 0 timeout, -1 closed. */
static int read_line(int fd, long timeout) {
	fd_state *st = &states[fd];
	long deadline = now_ms() + timeout;
	char *nl;
	while (!(nl = memchr(st->buf, '\n', st->len))) {
		struct pollfd p = {fd, POLLIN, 0};
		long left = timeout < 0 ? -1 : deadline - now_ms();
		if (timeout >= 0 && left < 0)
			left = 0;
		if (poll(&p, 1, (int) left) <= 0)
			return 0;
		ssize_t r = read(fd, st->buf + st->len, sizeof(st->buf) - 1 - st->len);
		if (r <= 0)
			return -1;
		st->len += r;
	}
	*nl = 0;
	if (st->buf[0] == 'C' && st->ncommands < 64)
		st->commands[st->ncommands++] = atoi(st->buf + 1);
	else if (st->buf[0] == 'D' && st->dataline)
		store_record(st->dataline, st->buf + 1);
	int used = nl + 1 - st->buf;
	memmove(st->buf, nl + 1, st->len - used);
	st->len -= used;
	return 1;
}

/* ---------- network ---------- */

int send_data(int sockfd, cob_data *d) {
	char line[4096];
	int n = snprintf(line, sizeof(line) - 2, "D %.17g %.17g", d->time, d->validity);
	for (int i = 0; i < d->size && n < (int) sizeof(line) - 40; i++)
		n += snprintf(line + n, sizeof(line) - n, " %.17g", d->values[i]);
	strcpy(line + n, "\n");
	return write_all(sockfd, line);
}

int send_ack(int sockfd) { return write_all(sockfd, "A\n"); }

int send_control(int sockfd, int command) {
	char line[32];
	snprintf(line, sizeof(line), "C %d\n", command);
	return write_all(sockfd, line);
}

/* Waits for a command; leaves *command as it was and answers 0 when the socket closes. */
int receive_control(int sockfd, int *command) {
	fd_state *st = &states[sockfd];
	while (st->ncommands == 0)
		if (read_line(sockfd, -1) < 0)
			return 0;
	*command = st->commands[0];
	memmove(st->commands, st->commands + 1, --st->ncommands * sizeof(int));
	return 1;
}

int is_socket_ready_toread(int sockfd, long timeout_in_ms) {
	fd_state *st = &states[sockfd];
	if (st->ncommands > 0 || memchr(st->buf, '\n', st->len))
		return 1;
	struct pollfd p = {sockfd, POLLIN, 0};
	return poll(&p, 1, (int) timeout_in_ms) > 0;
}

/* ---------- server: listens on 127.0.0.1 at its port; one process connects ---------- */

cob_server *new_server_struct(int port) {
	cob_server *s = calloc(1, sizeof(cob_server));
	s->fd = -1;
	s->listenfd = socket(AF_INET, SOCK_STREAM, 0);
	int on = 1;
	setsockopt(s->listenfd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
	struct sockaddr_in a = {0};
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (bind(s->listenfd, (struct sockaddr *) &a, sizeof(a)) < 0 || listen(s->listenfd, 1) < 0) {
		close(s->listenfd);
		s->listenfd = -1;
	}
	return s;
}

int accept_clients_connection(cob_server *s, int want_to_write, int want_to_read) {
	if (s->listenfd < 0)
		return 0;
	s->fd = accept(s->listenfd, NULL, NULL);
	if (s->fd < 0 || s->fd >= MAX_FD)
		return 0;
	memset(&states[s->fd], 0, sizeof(fd_state));
	return 1;
}

/* control, data out and data in share the one connection */
int get_ctl_sockfd(cob_server *s) { return s->fd; }
int get_in_sockfd(cob_server *s) { return s->fd; }
int get_out_sockfd(cob_server *s) { return s->fd; }

void free_server_struct(cob_server *s) {
	if (s->fd >= 0)
		close(s->fd);
	if (s->listenfd >= 0)
		close(s->listenfd);
	free(s);
}

/* ---------- client ---------- */

cob_client *new_client_struct(const char *host, int port) {
	cob_client *c = calloc(1, sizeof(cob_client));
	c->host = strdup(host);
	c->port = port;
	c->fd = -1;
	return c;
}

int connect_client_struct(cob_client *c) {
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	struct sockaddr_in a = {0};
	a.sin_family = AF_INET;
	a.sin_port = htons(c->port);
	if (inet_pton(AF_INET, c->host, &a.sin_addr) != 1 || connect(fd, (struct sockaddr *) &a, sizeof(a)) < 0
			|| fd >= MAX_FD) {
		close(fd);
		return 0;
	}
	memset(&states[fd], 0, sizeof(fd_state));
	c->fd = fd;
	return 1;
}

int get_sockfd(cob_client *c) { return c->fd; }

void free_client_struct(cob_client *c) {
	if (c->fd >= 0)
		close(c->fd);
	free(c->host);
	free(c);
}

/* ---------- dataline: the records read from a socket, by time ---------- */

cob_dataline *new_dataline(int size, const char *types) {
	cob_dataline *dl = calloc(1, sizeof(cob_dataline));
	dl->size = size;
	dl->types = strdup(types);
	dl->sockfd = -1;
	return dl;
}

int init_dataline(cob_dataline *dl, int sockfd) {
	if (sockfd < 0 || sockfd >= MAX_FD)
		return 0;
	dl->sockfd = sockfd;
	states[sockfd].dataline = dl;
	return 1;
}

static cob_data *find_record(cob_dataline *dl, double time) {
	for (int i = dl->count - 1; i >= 0; i--)
		if (dl->records[i]->time == time)
			return dl->records[i];
	return NULL;
}

int dataline_contains_data_at_time(cob_dataline *dl, double time) {
	while (!find_record(dl, time) && read_line(dl->sockfd, 0) > 0)
		;
	return find_record(dl, time) != NULL;
}

/*
 * Copies the record for this time into data, waiting up to timeout ms (-1: no limit); older
 * records are dropped. Answers 0 on timeout, when the socket closes, or when a command arrives.
 */
int get_data_at_time(cob_dataline *dl, double time, long timeout_in_ms, cob_data *data) {
	long deadline = now_ms() + timeout_in_ms;
	cob_data *r;
	while (!(r = find_record(dl, time))) {
		if (states[dl->sockfd].ncommands > 0)
			return 0;
		long left = timeout_in_ms < 0 ? -1 : deadline - now_ms();
		if (timeout_in_ms >= 0 && left < 0)
			return 0;
		if (read_line(dl->sockfd, left) <= 0)
			return 0;
	}
	data->time = r->time;
	data->validity = r->validity;
	memcpy(data->values, r->values, (data->size < r->size ? data->size : r->size) * sizeof(double));
	int kept = 0;
	for (int i = 0; i < dl->count; i++)
		if (dl->records[i]->time < time)
			free_data(dl->records[i], 1);
		else
			dl->records[kept++] = dl->records[i];
	dl->count = kept;
	return 1;
}

int format_dataline(char *str, int max_size, cob_dataline *dl) {
	int n = snprintf(str, max_size, "%d records:", dl->count);
	for (int i = 0; i < dl->count && n < max_size; i++)
		n += snprintf(str + n, max_size - n, " %.17g", dl->records[i]->time);
	return n;
}

void free_dataline(cob_dataline *dl) {
	if (dl->sockfd >= 0 && states[dl->sockfd].dataline == dl)
		states[dl->sockfd].dataline = NULL;
	for (int i = 0; i < dl->count; i++)
		free_data(dl->records[i], 1);
	free(dl->records);
	free(dl->types);
	free(dl);
}
